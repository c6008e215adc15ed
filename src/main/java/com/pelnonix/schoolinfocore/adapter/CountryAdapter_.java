/*
 * Subclass of CountryAdapter that wires its REST client, organization manager and context from the
 * Context passed to getInstance_ or rebind. beginLoad runs the superclass load as a background
 * task, and loadFinished posts the superclass call to the UI thread, so a background load can hand
 * its country list straight to loadFinished.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class CountryAdapter_
        extends CountryAdapter {
    private Context context_;

    private CountryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CountryAdapter_ getInstance_(Context context) {
        return new CountryAdapter_(context);
    }

    /**
     * Called from the constructor and from rebind, and each call fetches the services again for
     * the current context_.
     */
    private void init_() {
        restClient = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void loadFinished(final List<Country> items) {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        CountryAdapter_.super.loadFinished(items);
                    }
                }
                , 0L);
    }

    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    CountryAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    // Forwards any Throwable from the load to the default uncaught-exception
                    // handler instead of letting it end silently inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
