/*
 * Provides a lazily created, application-wide AppSettingsService_ bound to the application
 * context. It wires the repository, REST client, organization and network beans once on first
 * creation. It overrides refreshAppSettings so the inherited cache-refresh body runs on
 * BackgroundExecutor.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.db.ContentRepository_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSettingsService_
    extends AppSettingsService
{

    private static AppSettingsService_ instance_;
    private Context context_;

    private AppSettingsService_(Context context) {
        context_ = context;
    }

    /**
     * The first call fixes the application context for the instance's lifetime. Later calls ignore
     * the context passed in.
     */
    public static AppSettingsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active notifier is set aside during construction and restored afterwards,
            // matching the other singleton beans.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppSettingsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        contentRepository = ContentRepository_.getInstance_(context_);
        contentRestClient = ContentRestClient_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
    }

    @Override
    protected void refreshAppSettings(final String revision, final Integer orgId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AppSettingsService_.super.refreshAppSettings(revision, orgId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
