/*
 * Turns connectivity broadcasts into NetworkStateChangedEvent posts on the Bus. onReceive asks
 * ConnectivityManager for the active network and posts true when it is connected or connecting. It
 * posts false only when the broadcast carries EXTRA_NO_CONNECTIVITY set to true; any other case
 * posts nothing.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( final Context context, final Intent intent ) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras are ignored, so no event is posted for them.
        if (extras == null)
        {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return;
        }

        NetworkInfo actNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = (actNetworkInfo != null && actNetworkInfo.isConnectedOrConnecting());
        // A disconnected network whose broadcast lacks the no-connectivity flag falls through both
        // branches and posts no event.
        if (connected)
        {
            Bus.post(new NetworkStateChangedEvent(true));
        }
        else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        {
            Bus.post(new NetworkStateChangedEvent(false));
        }
    }
}
