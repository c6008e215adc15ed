/*
 * Generic DiffUtil base for DataNode lists. It supplies null-safe list sizes and an identity test
 * by node id, and leaves content comparison and an optional change payload to subclasses.
 * getChangePayload asks getChangePayloadImpl first and falls back to DiffUtil's default when that
 * returns null.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.List;

public abstract class DataNodeDiffUtilCallback<T extends DataNode> extends DiffUtil.Callback {
    protected final List<T> oldItems;
    protected final List<T> newItems;

    protected DataNodeDiffUtilCallback(List<T> oldItems, List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems == null ? 0 : oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems == null ? 0 : newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        DataNode oldItem = null;
        DataNode newItem = null;
        try {
            // A position at or past a list's size gives null, and any exception while reading is
            // printed and swallowed. In both cases the pair counts as different items, so the diff
            // does not fail.
            oldItem = getOldListSize() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
            newItem = getNewListSize() > newItemPosition ? newItems.get(newItemPosition) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return oldItem != null && newItem != null && oldItem.getNodeId() == newItem.getNodeId();
    }

    @Override
    public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object payload = getChangePayloadImpl(oldItemPosition, newItemPosition);
        if(payload != null) {
            return payload;
        } else {
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }

    protected abstract Object getChangePayloadImpl(int oldItemPosition, int newItemPosition);
}
