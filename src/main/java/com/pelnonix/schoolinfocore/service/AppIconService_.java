/*
 * Lazily creates one application-wide AppIconService_ bound to the application context and injects
 * its preferences and organization beans.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppIconService_
    extends AppIconService
{

    private static AppIconService_ instance_;
    private Context context_;

    private AppIconService_(Context context) {
        context_ = context;
    }

    public static AppIconService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the bean is built and restored
            // afterwards, so construction does not register with whatever notifier is active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppIconService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Dependencies are resolved through their own getInstance_ calls using the application context
     * kept in context_.
     */
    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

}
