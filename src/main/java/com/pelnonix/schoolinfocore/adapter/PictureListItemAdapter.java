/*
 * Lists picture items and keeps them current through the event bus. The constructor registers the
 * object on Bus, each PicturesChangedEvent replaces the list with the event's items through the
 * inherited refresh, and onDestroy unregisters the object.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.PictureDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class PictureListItemAdapter extends SiaCellAdapter<PictureDataNode> {
    public PictureListItemAdapter() {
        super();
        // Registration happens at construction, so events arrive as soon as the object exists, and
        // it lasts until onDestroy unregisters it.
        Bus.register(this);
    }

    @Subscribe
    public void onContactsUpdated(PicturesChangedEvent picturesChangedEvent) {
        List<PictureDataNode> items = picturesChangedEvent.getItems();
        // The event's full list is passed in, and PictureDiffUtilCallback decides which rows
        // changed.
        refreshItems(items);
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<PictureDataNode> oldItems, List<PictureDataNode> newItems) {
        return new PictureDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<PictureDataNode> getParameterClass() {
        return PictureDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the bus would keep delivering events to a destroyed adapter.
        Bus.unregister(this);
    }
}
