/*
 * Supplies the sponsor part of a list diff. The base class holds the old and new lists; this
 * subclass checks whether two positions show the same sponsor and never offers a change payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class SponsorDiffUtilCallback extends DataNodeDiffUtilCallback<SponsorDataNode> {
    public SponsorDiffUtilCallback(List<SponsorDataNode> oldItems, List<SponsorDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, image and URL)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Every check runs because &= does not short-circuit. A sponsor whose URL alone changed
        // still compares as different, even though its name and image are equal.
        boolean isSame = true;
        SponsorDataNode oldItem = oldItems.get(oldItemPosition);
        SponsorDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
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
