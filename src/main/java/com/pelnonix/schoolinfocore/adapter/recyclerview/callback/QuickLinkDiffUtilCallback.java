/*
 * Supplies the quick-link part of a list diff. The base class holds the old and new lists; this
 * subclass checks whether two positions show the same link and never offers a change payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class QuickLinkDiffUtilCallback extends DataNodeDiffUtilCallback<QuickLinkDataNode> {
    public QuickLinkDiffUtilCallback(List<QuickLinkDataNode> oldItems, List<QuickLinkDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, subtitle, image and URL)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // All five checks always run because &= does not short-circuit. One changed field, such as
        // only the URL, makes the result false.
        boolean isSame = true;
        QuickLinkDataNode oldItem = oldItems.get(oldItemPosition);
        QuickLinkDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getSubtitle(), newItem.getSubtitle());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
        isSame &= StringUtils.equals(oldItem.getUrl(), newItem.getUrl());
        isSame &= oldItem.isLeaf() == newItem.isLeaf();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
