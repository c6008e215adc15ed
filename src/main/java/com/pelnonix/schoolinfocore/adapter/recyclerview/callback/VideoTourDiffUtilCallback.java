/*
 * Supplies the video-tour part of a list diff. The base class holds the old and new lists; this
 * subclass checks whether two positions show the same tour and never offers a change payload.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.callback;

import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class VideoTourDiffUtilCallback extends DataNodeDiffUtilCallback<VideoTourDataNode> {
    public VideoTourDiffUtilCallback(List<VideoTourDataNode> oldItems, List<VideoTourDataNode> newItems) {
        super(oldItems, newItems);
    }

    /**
     * Unchanged when the shown fields match (name, description and image)
     * and the leaf flag agrees.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // All four checks run because &= does not short-circuit. A tour whose description alone
        // was edited returns false, even with the same name and image.
        boolean isSame = true;
        VideoTourDataNode oldItem = oldItems.get(oldItemPosition);
        VideoTourDataNode newItem = newItems.get(newItemPosition);
        isSame &= StringUtils.equals(oldItem.getName(), newItem.getName());
        isSame &= StringUtils.equals(oldItem.getDescription(), newItem.getDescription());
        isSame &= StringUtils.equals(oldItem.getImage(), newItem.getImage());
        isSame &= oldItem.isLeaf() == newItem.isLeaf();
        return isSame;
    }

    @Override
    protected Object getChangePayloadImpl(int oldItemPosition, int newItemPosition) {
        return null;
    }
}
