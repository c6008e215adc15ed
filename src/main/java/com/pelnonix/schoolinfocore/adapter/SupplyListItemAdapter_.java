/*
 * Builds a SupplyListItemAdapter with its REST client, organization manager, preferences manager
 * and context, and routes its load stages across threads. beginLoad runs the parent's beginLoad on
 * a background executor, and loadFinished hands the SupplyListItem results to the parent on the
 * main thread. rebind runs the setup again for a new context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SupplyListItemAdapter_
    extends SupplyListItemAdapter
{

    private Context context_;

    private SupplyListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SupplyListItemAdapter_ getInstance_(Context context) {
        return new SupplyListItemAdapter_(context);
    }

    private void init_() {
        restClient = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        // Set here because the parent's reloadCheckedIds reads the preferences manager, and that
        // runs before every item fetch.
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadFinished(final List<SupplyListItem> items) {
        // Posted to the main thread, so this returns before the parent's loadFinished runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SupplyListItemAdapter_.super.loadFinished(items);
            }

        }
        , 0);
    }

    @Override
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SupplyListItemAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    // The failure is passed with the worker thread to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
