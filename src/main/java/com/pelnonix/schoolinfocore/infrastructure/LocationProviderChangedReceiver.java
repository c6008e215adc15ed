/*
 * On each broadcast, checks the current state of the GPS and network location providers and posts
 * one event on the Bus. The event says whether either provider is enabled.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pelnonix.schoolinfocore.event.LocationProviderChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;

/**
 * Posts, sticky, whether a location provider (GPS or network) is on after the providers changed.
 */
public class LocationProviderChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service, no event is posted at all, rather than an event that says
        // false.
        if (locationManager == null) {
            return;
        }

        // Either provider is enough. The intent's own extras are not read; the state is asked for
        // fresh instead.
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Bus.postSticky(new LocationProviderChangedEvent(enabled));
    }
}
