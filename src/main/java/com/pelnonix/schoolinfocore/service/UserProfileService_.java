/*
 * Subclass of UserProfileService that wires the REST and preferences services from a Context. It
 * moves refreshProfileData onto a background executor, so getUserProfile returns the stored
 * profile without waiting for the network. Each getInstance_ call creates a new object, and rebind
 * swaps the Context and rewires.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class UserProfileService_
    extends UserProfileService
{

    private Context context_;

    private UserProfileService_(Context context) {
        context_ = context;
        init_();
    }

    public static UserProfileService_ getInstance_(Context context) {
        return new UserProfileService_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void refreshProfileData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Throwables not caught by the parent go to the default uncaught exception
                    // handler.
                    UserProfileService_.super.refreshProfileData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }


        });
    }

}
