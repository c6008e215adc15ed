/*
 * Builds a SupplyListAdapter with its REST client, organization manager and context, and splits
 * loading across threads. beginLoad runs the parent's load on a background executor, and
 * loadFinished passes the SupplyList results to the parent on the main thread. rebind runs the
 * same setup again for a new context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SupplyListAdapter_
    extends SupplyListAdapter
{

    private Context context_;

    private SupplyListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SupplyListAdapter_ getInstance_(Context context) {
        return new SupplyListAdapter_(context);
    }

    /**
     * Both services are fetched for context_, so init_ depends on context_ being assigned first,
     * as the constructor and rebind do.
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

    @Override
    public void loadFinished(final List<SupplyList> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SupplyListAdapter_.super.loadFinished(items);
            }

        }
        , 0);
    }

    @Override
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Throwables are forwarded to the default uncaught-exception handler along with
                // the worker thread.
                try {
                    SupplyListAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
