/*
 * Cell adapter for document nodes that keeps itself current through the event bus: it registers
 * when it is constructed, refreshes its items whenever a DocumentsChangedEvent arrives, and
 * unregisters in onDestroy after the base cleanup.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DocumentDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class DocumentListItemAdapter extends SiaCellAdapter<DocumentDataNode> {

    {
        // Runs for every instance as it is built, so onDestroy must be called to take the adapter
        // off the bus.
        Bus.register(this);
    }

    @Subscribe
    public void onDocumentsUpdated(DocumentsChangedEvent changedEvent) {
        refreshItems(changedEvent.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<DocumentDataNode> oldList, List<DocumentDataNode> newList) {
        // Document-specific diff callback, built fresh for each comparison of an old and a new
        // list.
        return new DocumentDiffUtilCallback(oldList, newList);
    }

    @Override
    public Class<DocumentDataNode> getParameterClass() {
        return DocumentDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }

}
