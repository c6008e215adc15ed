/*
 * Event row of the grouped list that passes drawing and filtering to its EventDataNode, so a row
 * looks and searches the same as the event does on its own. It reports the adapter's item view
 * type.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.adapter.GroupedEventAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * An event row of the grouped event list; it shows and filters as its event does.
 */
public class EventListGroupItem extends EventListItem {
    private EventDataNode event;

    public EventDataNode getEvent() { return event; }

    /**
     * The event must not be null, because bindToSIACell and matchesFilter call it without
     * checking.
     */
    public EventListGroupItem(EventDataNode event) {
        this.event = event;
    }

    @Override
    public int getViewType() {
        return GroupedEventAdapter.VIEW_TYPE_ITEM;
    }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        event.bindToSIACell(siaCell);
    }

    @Override
    public boolean matchesFilter(String filter) {
        return event.matchesFilter(filter);
    }
}
