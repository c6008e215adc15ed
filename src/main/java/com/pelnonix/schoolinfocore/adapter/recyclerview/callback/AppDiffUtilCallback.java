/*
 * DiffUtil callback for lists of AppStoreLinkDataNode. The base DataNodeDiffUtilCallback holds
 * oldItems and newItems. This class decides whether a row that DiffUtil has already matched must
 * be redrawn. A changed row gets no payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class AppDiffUtilCallback extends DataNodeDiffUtilCallback<AppStoreLinkDataNode> {
    public AppDiffUtilCallback(List<AppStoreLinkDataNode> oldItems, List<AppStoreLinkDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, description, image and Android link)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The &= chain runs every comparison; one mismatch leaves false for good.
        boolean isSame = true;
        AppStoreLinkDataNode oldItem = oldItems.get(oldItemPosition);
        AppStoreLinkDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getShortDescription(), newItem.getShortDescription());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
        isSame &= StringUtils.equals(oldItem.getAndroidUrl(), newItem.getAndroidUrl());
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
