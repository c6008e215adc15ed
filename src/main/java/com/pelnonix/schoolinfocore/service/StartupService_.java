/*
 * Subclass of StartupService that wires its eight service fields from a Context and moves three
 * steps onto other threads. startMainActivity and showNoNetworkDialog run on the UI thread, and
 * beginLoadAppSettings runs on a background executor. Each getInstance_ call returns a new object,
 * so the startup flag and retry count belong to that instance alone.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class StartupService_
    extends StartupService
{

    private Context context_;

    private StartupService_(Context context) {
        context_ = context;
        init_();
    }

    public static StartupService_ getInstance_(Context context) {
        return new StartupService_(context);
    }

    private void init_() {
        contentCheckerService = ContentCheckerService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        appSettingsService = AppSettingsService_.getInstance_(context_);
        resourceCacheService = ResourceCacheService_.getInstance_(context_);
        reachService = ReachService_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        preloadedContentService = PreloadedContentService_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Runs the parent's activity launch and flag reset on the UI thread, even though
     * loadingFinished calls it from the background task.
     */
    protected void startMainActivity() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartupService_.super.startMainActivity();
            }


        }, 0L);
    }

    protected void showNoNetworkDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartupService_.super.showNoNetworkDialog();
            }


        }, 0L);
    }

    protected void beginLoadAppSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // loadingFinished calls beginLoadAppSettings through this override, so each
                    // retry is queued as a new background task rather than nesting on the same
                    // stack. Any throwable goes to the default uncaught handler, and that attempt
                    // then never reaches loadingFinished.
                    StartupService_.super.beginLoadAppSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }


        });
    }

}
