/*
 * Shows sponsor nodes through SiaCellAdapter, loading them from the sponsor list in contentManager
 * and refreshing whenever a SponsorsChangedEvent arrives on the Bus. The constructor registers the
 * adapter on the Bus and onDestroy unregisters it, so onDestroy must be called to stop event
 * delivery.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.SponsorDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.SponsorsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class SponsorAdapter extends SiaCellAdapter<SponsorDataNode> {

    public SponsorAdapter() {
        super();
        Bus.register(this);
    }

    /**
     * Load Items
     */
    public void loadItems() {
        // Replaces the base loadItems, so parentNode is ignored and the sponsor list is the only
        // source.
        List<SponsorDataNode> items = contentManager.getSponsors(true);
        refreshItems(items);
    }

    /**
     * Event method to refresh SponsorDataNode items
     *
     * @param event SponsorDataNode changed event
     */
    @Subscribe
    public void onContactsUpdated(SponsorsChangedEvent event) {
        // The event's items go through refreshItems with animation and sub-item refresh on,
        // replacing the list by a diff, or filling or emptying it.
        refreshItems(event.getItems());
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<SponsorDataNode> oldItems, List<SponsorDataNode> newItems) {
        return new SponsorDiffUtilCallback(oldItems, newItems);
    }

    /**
     * Get Parameter class of class definition
     */
    @Override
    public Class<SponsorDataNode> getParameterClass() {
        return SponsorDataNode.class;
    }

    /**
     * Cleanup method, unregisters from the event bus
     */
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }

}
