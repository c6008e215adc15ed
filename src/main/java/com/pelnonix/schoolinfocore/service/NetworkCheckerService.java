/*
 * One shared instance checks connectivity through ConnectivityManager and, when asked, shows the
 * no-network toast through Toaster.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Tells whether a network is connected, and shows the no-network toast.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkCheckerService {

    @RootContext
    protected Context context;

    @Bean
    protected Toaster toaster;

    public boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that case is treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so a request may start before
        // the link is fully up.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Shows the no-network toast when there is no network.
     */
    public boolean checkNetworkAndShowToast() {
        // When a network is there, returns true and shows nothing.
        if (hasNetwork()) {
            return true;
        }
        showNoNetworkToast();
        return false;
    }

    public void showNoNetworkToast() {
        toaster.showToast(R.string.no_network_error_message);
    }
}
