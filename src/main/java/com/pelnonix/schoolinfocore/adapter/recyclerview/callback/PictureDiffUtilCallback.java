/*
 * Supplies the picture part of a list diff. The base class holds the old and new lists, and this
 * subclass decides whether the items at two positions display the same; it gives no change
 * payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class PictureDiffUtilCallback extends DataNodeDiffUtilCallback<PictureDataNode> {
    public PictureDiffUtilCallback(List<PictureDataNode> oldItems, List<PictureDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name and image)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Each check is folded in with &=, which does not short-circuit, so every field is
        // compared even after a mismatch. For example, the same name and leaf flag but a new image
        // gives false.
        boolean isSame = true;
        PictureDataNode oldItem = oldItems.get(oldItemPosition);
        PictureDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
        isSame &= oldItem.isLeaf() == newItem.isLeaf();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
