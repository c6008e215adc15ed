/*
 * Builds a fresh AppReloadService_ on every getInstance_ call, wiring its beans at construction.
 * It runs reloadApp through BackgroundExecutor so the caller's thread never does the work.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.db.ContentRepository_;

import org.androidannotations.api.BackgroundExecutor;

public final class AppReloadService_
    extends AppReloadService
{

    private Context context_;

    private AppReloadService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new instance, so no state is shared between callers except through the
     * injected beans.
     */
    public static AppReloadService_ getInstance_(Context context) {
        return new AppReloadService_(context);
    }

    private void init_() {
        toaster = Toaster_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        contentRepository = ContentRepository_.getInstance_(context_);
        startupService = StartupService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
    }

    /**
     * Replaces the stored context and resolves every dependency again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void reloadApp(final MainActivity activity) {
        // The task uses an empty id, zero delay and an empty serial. Any Throwable from the body
        // is handed to the thread's default uncaught-exception handler instead of being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    AppReloadService_.super.reloadApp(activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
