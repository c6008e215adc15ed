package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * AsyncAdapter whose loaded items can be filtered in place. A new load shows its result as it
 * comes, since a search on the server has already applied the filter.
 */
@EBean
public abstract class GenericAsyncAdapter<T extends ISiaCellModel> extends AsyncAdapter<T> implements FilterableAsyncAdapter {
    /**
     * The loaded items while a filter hides some of them; null while none is applied.
     */
    private List<T> unfilteredItems;

    /**
     * Shows the loaded items that match the filter; an empty filter shows them all again.
     */
    @Override
    public void setFilter(String filter) {
        super.setFilter(filter);

        if (unfilteredItems == null) {
            unfilteredItems = items != null ? items : new ArrayList<T>();
        }

        if (filter == null || filter.trim().isEmpty()) {
            items = unfilteredItems;
            unfilteredItems = null;
        } else {
            String filterString = filter.toLowerCase().trim();
            List<T> filteredItems = new ArrayList<>();
            for (T item : unfilteredItems) {
                if (item.matchesFilter(filterString)) {
                    filteredItems.add(item);
                }
            }
            items = filteredItems;
        }

        notifyDataSetChanged();
    }

    @Override
    protected void loadFinishedInternal(List<T> items) {
        // The new result replaces what the filter worked on.
        unfilteredItems = null;
    }
}
