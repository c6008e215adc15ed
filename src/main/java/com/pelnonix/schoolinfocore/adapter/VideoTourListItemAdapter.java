/*
 * Shows video tour nodes through the shared cell adapter and refreshes them whenever a
 * VideoTourChangedEvent arrives on the bus. The instance registers with the bus when constructed
 * and unregisters in onDestroy after the parent's cleanup. It also supplies the node class and a
 * VideoTourDiffUtilCallback for comparing old and new lists.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.VideoTourDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.VideoTourChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class VideoTourListItemAdapter extends SiaCellAdapter<VideoTourDataNode> {
    public VideoTourListItemAdapter() {
        Bus.register(this);
    }

    @Subscribe
    public void onVideoTourUpdated(final VideoTourChangedEvent event) {
        refreshItems(event.getItems());
    }

    @Override
    public Class<VideoTourDataNode> getParameterClass() {
        return VideoTourDataNode.class;
    }

    @Override
    public DiffUtil.Callback getDiffUtilCallback(final List<VideoTourDataNode> oldList, final List<VideoTourDataNode> newList) {
        return new VideoTourDiffUtilCallback(oldList, newList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
