/*
 * Creates a fresh DistrictSavedOrganizationService on each getInstance_ call and looks up its
 * dependencies at once. It runs setSavedOrganization on the background executor, so the caller
 * never waits for the lookup.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class DistrictSavedOrganizationService_
    extends DistrictSavedOrganizationService
{
    private Context context_;

    private DistrictSavedOrganizationService_(Context context) {
        context_ = context;
        init_();
    }

    public static DistrictSavedOrganizationService_ getInstance_(Context context) {
        return new DistrictSavedOrganizationService_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    }

    /**
     * Swaps in a new context and looks up all three dependencies again; DeploymentConfiguration
     * stays the same shared object whatever context is given.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void setSavedOrganization(final int orgId) {
        // Any Throwable escaping the inherited method goes to the default uncaught-exception
        // handler; ordinary exceptions are already caught inside it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictSavedOrganizationService_.super.setSavedOrganization(orgId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
