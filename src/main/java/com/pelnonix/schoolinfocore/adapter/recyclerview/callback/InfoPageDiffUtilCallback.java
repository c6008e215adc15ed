/*
 * DiffUtil callback for lists of InfoPageDataNode. The base DataNodeDiffUtilCallback holds
 * oldItems and newItems. This class decides whether a row that DiffUtil has already matched must
 * be redrawn. A changed row gets no payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class InfoPageDiffUtilCallback extends DataNodeDiffUtilCallback<InfoPageDataNode> {
    public InfoPageDiffUtilCallback(List<InfoPageDataNode> oldItems, List<InfoPageDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name and image)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The &= chain runs every comparison; one mismatch leaves false for good.
        boolean isSame = true;
        InfoPageDataNode oldItem = oldItems.get(oldItemPosition);
        InfoPageDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
        // A node turning from leaf to branch counts as changed even when name and image match.
        isSame &= oldItem.isLeaf() == newItem.isLeaf();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
