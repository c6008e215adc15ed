/*
 * DiffUtil callback for lists of LocationDataNode. The base DataNodeDiffUtilCallback holds
 * oldItems and newItems. This class decides whether a row that DiffUtil has already matched must
 * be redrawn. A changed row gets no payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class LocationDiffUtilCallback extends DataNodeDiffUtilCallback<LocationDataNode> {
    public LocationDiffUtilCallback(List<LocationDataNode> oldItems, List<LocationDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, image, address and city)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The &= chain runs every comparison; one mismatch leaves false for good.
        boolean isSame = true;
        LocationDataNode oldItem = oldItems.get(oldItemPosition);
        LocationDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
        isSame &= StringUtils.equals(oldItem.getAddress(), newItem.getAddress());
        isSame &= StringUtils.equals(oldItem.getCity(), newItem.getCity());
        // A node turning from leaf to branch counts as changed even when every shown field
        // matches.
        isSame &= oldItem.isLeaf() == newItem.isLeaf();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
