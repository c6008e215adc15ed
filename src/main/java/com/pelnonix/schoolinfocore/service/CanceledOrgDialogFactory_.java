/*
 * Subclass that resolves the factory's injected managers from a context and moves showDialog onto
 * the UI thread with no delay. Each getInstance_ call builds a new instance; rebind swaps the
 * context and resolves both managers again.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class CanceledOrgDialogFactory_
    extends CanceledOrgDialogFactory
{

    private Context context_;

    private CanceledOrgDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static CanceledOrgDialogFactory_ getInstance_(Context context) {
        return new CanceledOrgDialogFactory_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void showDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CanceledOrgDialogFactory_.super.showDialog();
            }
        }, 0L);
    }

}
