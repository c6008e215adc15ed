/*
 * Singleton subclass of ContentRepository that wires its dependencies and moves both save methods
 * onto AndroidAnnotations' BackgroundExecutor. getInstance_ builds the single instance on its
 * first call and injects the context and OrganizationManager. Every later call returns that same
 * instance.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentRepository_ extends ContentRepository {
    private static ContentRepository_ instance_;

    private Context context_;

    private ContentRepository_(Context context) {
        context_ = context;
    }

    /**
     * The instance holds the application context, not the caller's, so it never keeps an activity
     * alive.
     */
    public static ContentRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the bean is built and restored
            // afterwards, so building it does not register with whatever view is in progress.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContentRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    @Override
    public void saveOrUpdateContentCache(ContentCacheType contentType, int orgId, String jsonContent) {

        // The caller returns at once and the write runs later on the executor; any Throwable goes
        // to the default uncaught handler, which in debug mode is SiaApplication's
        // SiaUncaughtExceptionHandler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContentRepository_.super.saveOrUpdateContentCache(contentType, orgId, jsonContent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveOrUpdateContentCache(ContentCacheType contentType, String jsonContent) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Same hand-off as the org-id overload, with the org resolved when the task
                    // runs rather than when it is queued.
                    ContentRepository_.super.saveOrUpdateContentCache(contentType, jsonContent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
