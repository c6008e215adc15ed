/*
 * Builds WebService with its bean fields wired from a context, and runs openUrlInApp on
 * BackgroundExecutor. Unlike the URL cache service, each getInstance_ call creates a new instance,
 * and only the URL cache service behind it is shared.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class WebService_
        extends WebService{

    private Context context_ = null;

    private WebService_(Context context) {
        context_ = context;
        init_();
    }

    public static WebService_ getInstance_(Context context) {
        return new WebService_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        urlCacheService = UrlCacheService_.getInstance_(context_);
        // The @RootContext field is set from the constructor argument, and rebind replaces it
        // together with the other three beans.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void openUrlInApp(final String url, final String title, final boolean addToBackStack) {
        // Returns at once. The one- and two-argument overloads also end up here, because they call
        // this overridden three-argument method. Throwables go to the default uncaught-exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WebService_.super.openUrlInApp(url, title, addToBackStack);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
