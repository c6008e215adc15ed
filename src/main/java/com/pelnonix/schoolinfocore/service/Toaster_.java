/*
 * Keeps a single Toaster for the process, built lazily on the first getInstance_ call around the
 * application Context. showToastInternal is posted to the UI thread, so the public overloads can
 * be called from any thread.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Toaster_
    extends Toaster
{

    private static Toaster_ instance_;
    private Context context_;

    private Toaster_(Context context) {
        context_ = context;
    }

    public static Toaster_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and then restored,
            // which leaves the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application Context rather than the caller's, so the singleton does not
            // keep an Activity alive; any later Context argument is ignored.
            instance_ = new Toaster_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

    protected void showToastInternal(final String msg, final Integer duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Toaster_.super.showToastInternal(msg, duration);
            }


        }, 0L);
    }

}
