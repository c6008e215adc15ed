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
    @RootContext
    protected Context context;

    /**
     * Without a title the filter field starts empty and the full list is shown.
     */
    public AlertDialog.Builder getBuilder(List<? extends IFilterableModel> items, AdapterView.OnItemClickListener itemClickListener) {
        return new FilteredItemSelectorDialogBuilder(items, itemClickListener).getDialogForItems(null);
    }

    public AlertDialog.Builder getBuilder(String dialogTitle,
                                          List<? extends IFilterableModel> items, AdapterView.OnItemClickListener itemClickListener) {
        return new FilteredItemSelectorDialogBuilder(items, itemClickListener).getDialogForItems(dialogTitle);
    }

    /**
     * Each builder keeps the source items unchanged and fills array_sort with the visible subset.
     */
    public class FilteredItemSelectorDialogBuilder {
        private List<? extends IFilterableModel> items;
        private AdapterView.OnItemClickListener itemClickListener;
        private ArrayList<IFilterableModel> array_sort;
        private int textLength = 0;

        public FilteredItemSelectorDialogBuilder(List<? extends IFilterableModel> items,
                                                 AdapterView.OnItemClickListener itemClickListener) {
            this.items = items;
            this.itemClickListener = itemClickListener;
        }

        public AlertDialog.Builder getDialogForItems(String dialogTitle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FilteredItemSelectorDialogFactory.this.context);
            final EditText editText = new EditText(FilteredItemSelectorDialogFactory.this.context);
            final ListView listview = new ListView(FilteredItemSelectorDialogFactory.this.context);
            // A copy is made so that filtering never changes the caller's list.
            array_sort = new ArrayList<>(this.items);
            LinearLayout layout = new LinearLayout(FilteredItemSelectorDialogFactory.this.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(editText);
            layout.addView(listview);
            builder.setView(layout);
            ArrayAdapter<IFilterableModel> adapter = new ArrayAdapter<>(
                    FilteredItemSelectorDialogFactory.this.context,
                    android.R.layout.simple_list_item_1, array_sort);
            listview.setAdapter(adapter);
            // Clicks go straight to the caller's listener, and the position refers to the
            // currently filtered list, not the original one.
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

                    // Clears any compound drawables on the field on every keystroke.
                    editText.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0, 0);
                    textLength = editText.getText().length();
                    array_sort.clear();
                    for (int i = 0; i < items.size(); i++) {
                        // Items whose text is shorter than the typed filter are skipped without
                        // calling matchesFilter.
                        if (textLength <= items.get(i).toString().length()) {
                            if (items
                                    .get(i)
                                    .matchesFilter(editText.getText()
                                            .toString())) {
                                array_sort.add(items.get(i));
                            }
                        }
                    }

                    // A fresh adapter is set on each change, so the list always reflects
                    // array_sort.
                    ArrayAdapter<IFilterableModel> adapter = new ArrayAdapter<>(FilteredItemSelectorDialogFactory.this.context,
                            android.R.layout.simple_list_item_1, array_sort);
                    listview.setAdapter(adapter);

                }
            });

            // A non-null title is written into the filter field, not the dialog title. Because the
            // watcher is already attached, this also filters the list at once.
            if (dialogTitle != null) {
                editText.setText(dialogTitle);
            }

            // Only a cancel button is added. Picking an item does not dismiss the dialog from
            // here.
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
