/*
 * Subclass that AndroidAnnotations uses for the singleton NetworkCheckerService. The first
 * getInstance_ call creates the one instance and fills its context and toaster fields; later calls
 * return that same object.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkCheckerService_
    extends NetworkCheckerService
{

    private static NetworkCheckerService_ instance_;
    private Context context_;

    private NetworkCheckerService_(Context context) {
        context_ = context;
    }

    public static NetworkCheckerService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold an activity alive.
            instance_ = new NetworkCheckerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        toaster = Toaster_.getInstance_(context_);
        context = context_;
    }

}
