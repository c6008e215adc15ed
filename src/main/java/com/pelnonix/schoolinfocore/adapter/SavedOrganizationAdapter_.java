/*
 * Subclass of SavedOrganizationAdapter that wires its service fields from a Context and moves
 * three methods onto other threads. notifyList runs on the UI thread, while loadOrganizations and
 * loadBadgeCounters run on a background executor. Instances come only from getInstance_, whose
 * constructor calls init_, so the fields are set before any caller sees the object. rebind swaps
 * the Context and wires every field again.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SavedOrganizationAdapter_ extends SavedOrganizationAdapter {
    private Context context_;

    private SavedOrganizationAdapter_(Context context) {
        this.context_ = context;
        init_();
    }

    public static SavedOrganizationAdapter_ getInstance_(Context context) {
        return new SavedOrganizationAdapter_(context);
    }

    /**
     * Each service is obtained through its own getInstance_ with the current context_, so a second
     * call, as from rebind, reassigns all four fields.
     */
    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

    /**
     * @see SavedOrganizationAdapter#notifyList()
     */
    @Override
    protected void notifyList() {
        // The superclass notifyList is posted to the UI thread with no delay, so callers on any
        // thread may use it; the call returns before the list is notified.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SavedOrganizationAdapter_.super.notifyList();
            }
        }, 0L);
    }

    /**
     * @see SavedOrganizationAdapter#loadOrganizations()
     */
    @Override
    public void loadOrganizations() {
        // The superclass loading runs later on a background thread, and this call returns at once;
        // any Throwable is passed to the default uncaught-exception handler instead of being
        // swallowed by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SavedOrganizationAdapter_.super.loadOrganizations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * @see SavedOrganizationAdapter#loadBadgeCounters()
     */
    @Override
    protected void loadBadgeCounters() {
        // Same pattern as loadOrganizations: the counter loading runs asynchronously and its
        // failures go to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SavedOrganizationAdapter_.super.loadBadgeCounters();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
