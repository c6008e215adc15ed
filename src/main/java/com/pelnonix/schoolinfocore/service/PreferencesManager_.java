/*
 * Keeps one PreferencesManager for the whole process, built on the application context and created
 * lazily on the first getInstance_ call.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.SiaPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreferencesManager_
    extends PreferencesManager
{

    private static PreferencesManager_ instance_;
    private Context context_;

    private PreferencesManager_(Context context) {
        context_ = context;
    }

    public static PreferencesManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is swapped out while the singleton is built and put back
            // afterwards, so construction is not attached to whatever view is being set up at that
            // moment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's, so the long-lived
            // singleton does not keep an activity alive.
            instance_ = new PreferencesManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferences = new SiaPreferences_(context_);
    }

}
