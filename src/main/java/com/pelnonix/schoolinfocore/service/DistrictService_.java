/*
 * Singleton subclass of DistrictService that fills its collaborators from application-context
 * singletons and moves refresh onto the BackgroundExecutor. The first getInstance_ call creates
 * and initializes the single instance, and later calls return it. refresh then submits a task that
 * runs the parent's refresh off the caller's thread.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictService_
    extends DistrictService
{

    private Context context_;
    /**
     * Shared by every getInstance_ call after the first, whatever context those calls pass.
     */
    private static DistrictService_ instance_;

    private DistrictService_(Context context) {
        context_ = context;
    }

    public static DistrictService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterwards, so construction does not register with whichever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the one passed, so the long-lived
            // singleton does not hold a reference to an activity.
            instance_ = new DistrictService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
    }

    @Override
    public void refresh() {
        // Returns at once; the parent refresh runs later on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictService_.super.refresh();
                } catch (Throwable e) {
                    // Any throwable from the parent goes to the default uncaught-exception handler
                    // instead of vanishing on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
