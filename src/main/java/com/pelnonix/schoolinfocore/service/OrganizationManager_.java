/*
 * Subclass that AndroidAnnotations uses for the singleton OrganizationManager. The first
 * getInstance_ call builds it with the application context and wires PreferencesManager and
 * DeploymentConfiguration through their own getInstance_. Later calls return the same object.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrganizationManager_
    extends OrganizationManager
{

    private static OrganizationManager_ instance_;
    private Context context_;

    private OrganizationManager_(Context context) {
        context_ = context;
    }

    public static OrganizationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives activities, so keeping it in a static field holds
            // no screen alive.
            instance_ = new OrganizationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        context = context_;
    }

}
