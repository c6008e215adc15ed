/*
 * Wires UrlCacheService as a process-wide singleton. getInstance_ builds it once from the
 * application context and fills its four bean fields from their own getInstance_ factories.
 * cacheAppUrls is overridden so the inherited work runs on BackgroundExecutor instead of the
 * caller's thread.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UrlCacheService_
        extends UrlCacheService{

    private Context context_;

    /**
     * Created on the first call and returned to every later caller, whatever context they pass.
     */
    private static UrlCacheService_ instance_;

    private UrlCacheService_(Context context) {
        context_ = context;
    }

    public static UrlCacheService_ getInstance_(Context context_) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the singleton is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored so the singleton does not hold on to a caller's
            // activity for the life of the process.
            instance_ = new UrlCacheService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        contentManager = ContentManager_.getInstance_(context_);
    }

    @Override
    public void cacheAppUrls() {
        // Returns at once. A Throwable from the work is handed to the default uncaught-exception
        // handler, so the executor does not swallow it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UrlCacheService_.super.cacheAppUrls();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
