/*
 * DiffUtil callback for lists of ContactDataNode. The base DataNodeDiffUtilCallback holds oldItems
 * and newItems. This class decides whether a row that DiffUtil has already matched must be
 * redrawn. A changed row gets no payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class ContactDiffUtilCallback extends DataNodeDiffUtilCallback<ContactDataNode> {
    public ContactDiffUtilCallback(List<ContactDataNode> oldItems, List<ContactDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, title, organization and image)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The &= chain runs every comparison; one mismatch leaves false for good.
        boolean isSame = true;
        ContactDataNode oldItem = oldItems.get(oldItemPosition);
        ContactDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getTitle(), newItem.getTitle());
        isSame &= StringUtils.equals(oldItem.getOrganizationName(), newItem.getOrganizationName());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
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
