/*
 * DiffUtil callback for lists of EventDataNode. The base DataNodeDiffUtilCallback holds oldItems
 * and newItems. This class decides whether a row that DiffUtil has already matched must be
 * redrawn. A changed row gets no payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class EventDiffUtilCallback extends DataNodeDiffUtilCallback<EventDataNode> {
    public EventDiffUtilCallback(List<EventDataNode> oldItems, List<EventDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, location, time interval and all-day flag)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The &= chain runs every comparison; one mismatch leaves false for good.
        boolean isSame = true;
        EventDataNode oldItem = oldItems.get(oldItemPosition);
        EventDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getLocation(), newItem.getLocation());
        isSame &= StringUtils.equals(oldItem.getIntervalStr(), newItem.getIntervalStr());
        // Checked apart from the interval text, so an event that becomes all-day counts as changed
        // even if that text stays the same.
        isSame &= oldItem.isAllDayEvent() == newItem.isAllDayEvent();
        isSame &= oldItem.isLeaf() == newItem.isLeaf();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
