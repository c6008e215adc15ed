/*
 * Fills a cell adapter with form data nodes and keeps it current through the event bus. It
 * registers on construction, reloads on each forms-changed event, and unregisters in onDestroy, so
 * onDestroy must run to stop the updates. Old and new lists are compared with the form-specific
 * diff callback.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.FormDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class FormListItemAdapter extends SiaCellAdapter<FormDataNode> {

    public FormListItemAdapter() {
        Bus.register(this);
    }

    @Subscribe
    public void onContactsUpdated(final FormsChangedEvent event){
        // Bus delivery goes by the parameter type, so this runs for each FormsChangedEvent and
        // passes its items to refreshItems.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(final List<FormDataNode> oldItems, final List<FormDataNode> newItems) {
        return new FormDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<FormDataNode> getParameterClass() {
        return FormDataNode.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }
}
