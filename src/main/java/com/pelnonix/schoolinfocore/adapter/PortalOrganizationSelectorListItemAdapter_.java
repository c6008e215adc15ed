/*
 * Concrete AndroidAnnotations bean for the organization selector. init_ fills the REST service,
 * the REST client, the organization manager and the context from one Context. beginLoad runs the
 * superclass load on a BackgroundExecutor thread, and loadFinished is posted back to the main
 * thread. Instances come from getInstance_, and rebind repeats the injection for a new Context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PortalOrganizationSelectorListItemAdapter_
    extends PortalOrganizationSelectorListItemAdapter
{

    private Context context_;

    private PortalOrganizationSelectorListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PortalOrganizationSelectorListItemAdapter_ getInstance_(Context context) {
        return new PortalOrganizationSelectorListItemAdapter_(context);
    }

    private void init_() {
        // restClient and restService each receive the result of RestService_.getInstance_ for this
        // Context.
        restClient = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void loadFinished(final List<PortalOrganizationSelectorListItem> items) {
        // Delivering the items is moved to the main thread, so the superclass can touch adapter
        // state and views there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalOrganizationSelectorListItemAdapter_.super.loadFinished(items);
            }

        }, 0L);
    }

    public void beginLoad() {
        // The load runs off the main thread. A Throwable from it is passed to the default uncaught
        // exception handler together with the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PortalOrganizationSelectorListItemAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
