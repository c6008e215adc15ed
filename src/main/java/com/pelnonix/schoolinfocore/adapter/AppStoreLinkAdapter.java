/*
 * Cell adapter for app store link nodes that refreshes itself from event bus posts. Each
 * AppStoreLinksChangedEvent replaces the items through refreshItems, and AppDiffUtilCallback
 * compares the old and new lists.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.AppDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class AppStoreLinkAdapter extends SiaCellAdapter<AppStoreLinkDataNode> {

    public AppStoreLinkAdapter() {
        // Registers in the constructor, so every instance receives events from creation until
        // onDestroy unregisters it.
        Bus.register(this);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onAppStoreLinksUpdated(AppStoreLinksChangedEvent event) {
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<AppStoreLinkDataNode> oldItems, List<AppStoreLinkDataNode> newItems) {
        // Supplies the comparison used when refreshItems diffs the current list against the new
        // one.
        return new AppDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<AppStoreLinkDataNode> getParameterClass() {
        return AppStoreLinkDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the base cleanup. An instance that is never destroyed keeps receiving
        // link events.
        Bus.unregister(this);
    }
}
