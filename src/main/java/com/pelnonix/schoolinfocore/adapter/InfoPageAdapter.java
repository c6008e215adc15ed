/*
 * Fills a cell adapter with info page data nodes and keeps it current through the event bus. The
 * constructor registers it, each InfoPagesChangedEvent replaces its items through refreshItems,
 * and onDestroy unregisters it, so onDestroy must run to stop the updates. Old and new lists are
 * compared with the info-page diff callback.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.util.DiffUtil;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.InfoPageDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class InfoPageAdapter extends SiaCellAdapter<InfoPageDataNode> {

    public InfoPageAdapter() {
        Bus.register(this);
    }

    @Subscribe
    public void onDocumentsUpdated(final InfoPagesChangedEvent event){
        refreshItems(event.getItems());
    }

    @Override
    public DiffUtil.Callback getDiffUtilCallback(final List<InfoPageDataNode> oldItems, final List<InfoPageDataNode> newItems) {
        return new InfoPageDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<InfoPageDataNode> getParameterClass() {
        return InfoPageDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
