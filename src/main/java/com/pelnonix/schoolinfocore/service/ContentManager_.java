/*
 * Supplies ContentManager's dependencies and threading: getInstance_ lazily creates one shared
 * instance bound to the application context and fills its fields, and onContentChanged is moved
 * onto BackgroundExecutor.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentManager_
    extends ContentManager
{

    /**
     * The shared instance, created on the first getInstance_ call and kept from then on.
     */
    private static ContentManager_ instance_;

    private Context context_;

    private ContentManager_(Context context) {
        context_ = context;
    }

    public static ContentManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active notifier is set aside while the instance is built and restored
            // afterwards, so construction does not register with it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Application context, so the long-lived instance holds no activity.
            instance_ = new ContentManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        contentRepository = ContentRepository_.getInstance_(context_);
        contentRestClient = ContentRestClient_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        resourceCacheService = ResourceCacheService_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

    @Override
    protected <T
        extends DataNode>
    void onContentChanged(final ContentCacheType contentCacheType, final JsonElement jsonResponse) {
        // Runs the base method on a pool thread with no delay; the empty id and serial put no
        // ordering on these tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContentManager_.super.onContentChanged(contentCacheType, jsonResponse);
                } catch (Throwable e) {
                    // Failures go to the default uncaught exception handler instead of vanishing
                    // on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
