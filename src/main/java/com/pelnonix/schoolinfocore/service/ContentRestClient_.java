/*
 * Wires ContentRestClient's dependencies from a context and runs checkContent on
 * BackgroundExecutor.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.api.BackgroundExecutor;

public final class ContentRestClient_
        extends ContentRestClient {

    private Context context_;

    private ContentRestClient_(Context context) {
        context_ = context;
        init_();
    }

    public static ContentRestClient_ getInstance_(Context context) {
        // A new instance on each call, unlike the shared ContentManager_.
        return new ContentRestClient_(context);
    }

    private void init_() {
        restService = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
    }

    /**
     * Swaps in the new context and resolves restService and organizationManager again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void checkContent(final String revision, final ContentCacheType contentCacheType) {
        // Runs the base method on a pool thread with no delay; any Throwable goes to the default
        // uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContentRestClient_.super.checkContent(revision, contentCacheType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
