/*
 * Subclass that supplies ContentCheckerService with a ContentManager and runs checkContents on a
 * background thread. Each getInstance_ call returns a new instance; rebind swaps the context and
 * resolves the manager again.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class ContentCheckerService_
    extends ContentCheckerService
{

    private Context context_;

    private ContentCheckerService_(Context context) {
        context_ = context;
        init_();
    }

    public static ContentCheckerService_ getInstance_(Context context) {
        return new ContentCheckerService_(context);
    }

    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void checkContents() {
        // checkContents returns at once. Any Throwable from the parent's work is handed to the
        // default uncaught-exception handler instead of staying inside the background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContentCheckerService_.super.checkContents();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
