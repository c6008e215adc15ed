/*
 * DiffUtil callback over a mixed list of calendar and event nodes. Two entries are the same item
 * when their node ids are equal and both belong to the same one of those two types. Contents are
 * compared by name and image for calendars and by name alone for events. A null list counts as
 * size zero.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class CalendarDiffUtilCallback extends DiffUtil.Callback {
    private final List<DataNode> oldItems;
    private final List<DataNode> newItems;

    public CalendarDiffUtilCallback(List<DataNode> oldItems, List<DataNode> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() :0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil only passes positions below the sizes reported above, so a null list never
        // reaches get.
        DataNode oldItem = oldItems.get(oldItemPosition);
        DataNode newItem = newItems.get(newItemPosition);
        // A calendar and an event that share a node id are still different items, so DiffUtil
        // treats that case as a removal plus an insertion.
        return oldItem.getNodeId() == newItem.getNodeId() && ( (oldItem instanceof CalendarDataNode && newItem instanceof CalendarDataNode)  ||
                (oldItem instanceof EventDataNode && newItem instanceof EventDataNode) );
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DataNode oldItem = oldItems.get(oldItemPosition);
        DataNode newItem = newItems.get(newItemPosition);
        boolean isSame = true;
        if( oldItem instanceof CalendarDataNode && newItem instanceof CalendarDataNode) {
            isSame &= StringUtils.equals(((CalendarDataNode) oldItem).getName(), ((CalendarDataNode) newItem).getName());
            isSame &= StringUtils.equals(((CalendarDataNode) oldItem).getImage(), ((CalendarDataNode) newItem).getImage());
            return isSame;
        } else if(oldItem instanceof EventDataNode && newItem instanceof EventDataNode) {
            isSame &=  StringUtils.equals(((EventDataNode) oldItem).getName(), ((EventDataNode) newItem).getName());
            return isSame;
        }
        // Any other pair, including other DataNode types, is reported as changed.
        return false;
    }
}
