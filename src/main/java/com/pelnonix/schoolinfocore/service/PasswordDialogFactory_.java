/*
 * Builds a PasswordDialogFactory with its organization, preference and toast helpers already set,
 * and moves its showDialog onto the Android main thread.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class PasswordDialogFactory_
    extends PasswordDialogFactory
{

    private Context context_;

    /**
     * The constructor calls init_, so all three dependencies are set before getInstance_ returns.
     * Each call gives a new factory.
     */
    private PasswordDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static PasswordDialogFactory_ getInstance_(Context context) {
        return new PasswordDialogFactory_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        toaster = Toaster_.getInstance_(context_);
    }

    @Override
    protected void showDialog() {
        // Queues the parent's dialog code on the main thread through UiThreadExecutor with no
        // delay, so callers on any thread may ask for the dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PasswordDialogFactory_.super.showDialog();
            }
        }, 0L);
    }

}
