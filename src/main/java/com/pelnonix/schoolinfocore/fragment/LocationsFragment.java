/*
 * Shows one level of a location tree and reports taps on the event bus instead of navigating
 * itself. An empty node is ignored, a leaf posts a selection event and a folder posts a
 * folder-navigation event. After injection the adapter is given the parent node and loads its
 * items; after the views exist it is bound to the recycler view. The ready callback enables
 * filtering and, at root level only, posts the adapter's original item list. The adapter is
 * released on destroy.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LocationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.LocationFolderNavigationEvent;
import com.pelnonix.schoolinfocore.event.LocationSelectedEvent;
import com.pelnonix.schoolinfocore.event.LocationsReadyEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class LocationsFragment extends OfflineFragmentBase {

    @Bean
    protected LocationAdapter locationAdapter;

    /**
     * Null marks the root level. It must be set before onCreate, because
     * afterInjectLocationsFragment reads it during injection.
     */
    private LocationDataNode parentNode;

    public LocationDataNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(final LocationDataNode parentNode) {
        this.parentNode = parentNode;
    }

    @AfterInject
    protected void afterInjectLocationsFragment() {
        if(parentNode != null) {
            locationAdapter.setParentNode(parentNode);
        }
        locationAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsLocationsFragment() {
        locationAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                LocationDataNode locationDataNode = (LocationDataNode) model;
                if (locationDataNode.isEmpty()) {
                    return;
                }

                if(locationDataNode.isLeaf()) {
                    Bus.post(new LocationSelectedEvent(locationDataNode));
                } else {
                    Bus.post(new LocationFolderNavigationEvent(locationDataNode));
                }
            }
        });

        locationAdapter.initAdapter(recyclerView, new Runnable() {
            @Override

            public void run() {
                enableFilter(locationAdapter);
                // Only the root instance, which has no parent node, announces that locations are
                // ready, so folder-level instances do not post the list again.
                if(parentNode == null) {
                    Bus.post(new LocationsReadyEvent(locationAdapter.getOriginalItems()));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationAdapter != null) {
            locationAdapter.onDestroy();
        }
    }
}
