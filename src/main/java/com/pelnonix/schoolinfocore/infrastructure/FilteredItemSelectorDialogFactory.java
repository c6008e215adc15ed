/*
 * Builds AlertDialog builders that show a text filter above a list of filterable items. Each
 * getBuilder call creates a new inner builder that holds the source list and the click listener.
 * getDialogForItems lays out an EditText over a ListView, and a TextWatcher rebuilds filteredItems
 * from the source list on every edit. The caller receives the builder and creates or shows the
 * dialog itself; item selection is handled only through the supplied listener.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.IFilterableModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FilteredItemSelectorDialogFactory {
    /**
     * Injected root context; the inner builder uses it for every view and for the AlertDialog
     * builder.
     */
    @RootContext
    protected Context context;

    /**
     * Without a filter text the filter field starts empty and the full list is shown.
     */
    public AlertDialog.Builder getBuilder(List<? extends IFilterableModel> items, AdapterView.OnItemClickListener itemClickListener) {
        return new FilteredItemSelectorDialogBuilder(items, itemClickListener).getDialogForItems(null);
    }

    public AlertDialog.Builder getBuilder(String filterText,
                                          List<? extends IFilterableModel> items, AdapterView.OnItemClickListener itemClickListener) {
        return new FilteredItemSelectorDialogBuilder(items, itemClickListener).getDialogForItems(filterText);
    }

    /**
     * Each builder keeps the source items unchanged and fills filteredItems with the visible subset.
     */
    public class FilteredItemSelectorDialogBuilder {
        private List<? extends IFilterableModel> items;
        private AdapterView.OnItemClickListener itemClickListener;
        /**
         * Backs the list's adapter, so the list shows exactly the items it currently holds.
         */
        private ArrayList<IFilterableModel> filteredItems;
        /**
         * Length of the current filter text, updated on each change before the items are tested.
         */
        private int textLength = 0;

        public FilteredItemSelectorDialogBuilder(List<? extends IFilterableModel> items,
                                                 AdapterView.OnItemClickListener itemClickListener) {
            this.items = items;
            this.itemClickListener = itemClickListener;
        }

        /**
         * Each call creates new views and a new copy of items in filteredItems, so one inner
         * builder can produce several independent dialogs.
         */
        public AlertDialog.Builder getDialogForItems(String filterText) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FilteredItemSelectorDialogFactory.this.context);
            final EditText editText = new EditText(FilteredItemSelectorDialogFactory.this.context);
            final ListView listview = new ListView(FilteredItemSelectorDialogFactory.this.context);
            filteredItems = new ArrayList<>(this.items);
            LinearLayout layout = new LinearLayout(FilteredItemSelectorDialogFactory.this.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(editText);
            layout.addView(listview);
            builder.setView(layout);
            ArrayAdapter<IFilterableModel> adapter = new ArrayAdapter<>(
                    FilteredItemSelectorDialogFactory.this.context,
                    android.R.layout.simple_list_item_1, filteredItems);
            listview.setAdapter(adapter);
            // The listener receives positions within the currently shown filteredItems, not within
            // the full items list.
            listview.setOnItemClickListener(itemClickListener);

            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    // Removes any compound drawables from the filter field on every change.
                    editText.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0, 0);
                    textLength = editText.getText().length();
                    filteredItems.clear();
                    for (int i = 0; i < items.size(); i++) {
                        // Items whose text is shorter than the filter are skipped before
                        // matchesFilter is asked; for example, the filter "abc" skips an item
                        // shown as "ab".
                        if (textLength <= items.get(i).toString().length()) {
                            if (items
                                    .get(i)
                                    .matchesFilter(editText.getText()
                                            .toString())) {
                                filteredItems.add(items.get(i));
                            }
                        }
                    }

                    // A fresh adapter is set on each change, so the list always reflects
                    // filteredItems.
                    ArrayAdapter<IFilterableModel> adapter = new ArrayAdapter<>(FilteredItemSelectorDialogFactory.this.context,
                            android.R.layout.simple_list_item_1, filteredItems);
                    listview.setAdapter(adapter);

                }
            });

            // A non-null filter text is written into the filter field; because the watcher is
            // already attached, this filters the list at once.
            if (filterText != null) {
                editText.setText(filterText);
            }

            // Only a Cancel button is added; picking an item runs itemClickListener, and nothing
            // here dismisses the dialog on a pick.
            builder.setNegativeButton(
                    FilteredItemSelectorDialogFactory.this.context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return builder;
        }
    }
}
