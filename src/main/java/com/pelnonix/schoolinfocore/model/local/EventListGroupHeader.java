/*
 * A header row of the grouped event list that shows its title centered and reports the adapter's
 * header view type.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.adapter.GroupedEventAdapter;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A day header of the grouped event list (or the "no result" line).
 */
public class EventListGroupHeader extends EventListItem {
    private String title;

    public String getTitle() { return title; }

    public EventListGroupHeader(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return GroupedEventAdapter.VIEW_TYPE_HEADER;
    }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(title);
    }

    /**
     * Matches on its own title only, whatever the events under it contain.
     */
    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, title);
    }
}
