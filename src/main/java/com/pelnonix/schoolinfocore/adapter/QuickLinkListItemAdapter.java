/*
 * Cell adapter for quick-link nodes that keeps itself current from the event bus. Each
 * QuickLinksChangedEvent replaces its items, and old and new lists are compared with
 * QuickLinkDiffUtilCallback. It registers in its constructor and unregisters in onDestroy, so
 * onDestroy must run for it to stop receiving events.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.QuickLinkDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class QuickLinkListItemAdapter extends SiaCellAdapter<QuickLinkDataNode>
{
    public QuickLinkListItemAdapter() {
        // Registration runs before any subclass constructor body, so an event can arrive before
        // the subclass has assigned its injected fields.
        Bus.register(this);
    }
    @Subscribe
    public void onContactsUpdated(QuickLinksChangedEvent event) {
        // The event's items are taken as the complete new list.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<QuickLinkDataNode> oldList, List<QuickLinkDataNode> newList) {
        return new QuickLinkDiffUtilCallback(oldList, newList);
    }

    @Override
    public Class<QuickLinkDataNode> getParameterClass() {
        // Class token that the generic base uses for QuickLinkDataNode.
        return QuickLinkDataNode.class;
    }

    @Override
    public void onDestroy() {
        // The base cleanup runs first, and the adapter then leaves the bus.
        super.onDestroy();

        Bus.unregister(this);
    }
}
