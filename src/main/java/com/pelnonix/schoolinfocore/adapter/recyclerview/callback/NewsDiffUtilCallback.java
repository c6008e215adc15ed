/*
 * Compares news items for DiffUtil. Identity comes from the base class's node id test, and
 * contents match only when title, HTML body and pinned flag are all equal. No payload is produced,
 * so a changed item gets a full rebind.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class NewsDiffUtilCallback extends DataNodeDiffUtilCallback<NewsDataNode> {
    public NewsDiffUtilCallback(List<NewsDataNode> oldItems, List<NewsDataNode> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        boolean isSame = true;
        NewsDataNode oldItem = oldItems.get(oldItemPosition);
        NewsDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getTitle(), newItem.getTitle());
        isSame &= StringUtils.equals(oldItem.getBodyHtml(), newItem.getBodyHtml());
        // Pinning or unpinning alone marks the item as changed.
        isSame &= oldItem.isPinned() == newItem.isPinned();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
