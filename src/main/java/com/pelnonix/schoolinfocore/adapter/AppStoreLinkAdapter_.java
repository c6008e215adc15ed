/*
 * Concrete AppStoreLinkAdapter built through getInstance_, which injects the content and
 * organization managers and the root context from the given Context. Display methods such as
 * refreshItems, showList and loadCompleted are rerouted so their superclass bodies run on the main
 * thread via UiThreadExecutor. checkForNewContent runs on a BackgroundExecutor worker, so display
 * updates started during that check are moved back to the main thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class AppStoreLinkAdapter_
    extends AppStoreLinkAdapter
{

    private Context context_;

    /**
     * Private, so instances come only from getInstance_. Each call to getInstance_ builds a new
     * adapter, and each new adapter registers on the bus through the superclass constructor.
     */
    private AppStoreLinkAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static AppStoreLinkAdapter_ getInstance_(Context context) {
        return new AppStoreLinkAdapter_(context);
    }

    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        // Sets the inherited context field last, after both managers, from the same Context.
        context = context_;
    }

    /**
     * Points the adapter at a new Context and fetches both managers again from it. The bus
     * registration made in the constructor stays in place.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<AppStoreLinkDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        // The arguments are final so the queued runnable can read them. The superclass refresh
        // runs later on the main thread, not on the caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
            }

        }
        , 0);
    }

    @Override
    protected void itemsAddedToEmptyList(final List<AppStoreLinkDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.itemsAddedToEmptyList(newItems);
            }

        }
        , 0);
    }

    @Override
    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.onAdapterReady();
            }

        }
        , 0);
    }

    @Override
    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.showList();
            }

        }
        , 0);
    }

    @Override
    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.showEmptyView();
            }

        }
        , 0);
    }

    @Override
    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.removeLoadingIndicator();
            }

        }
        , 0);
    }

    @Override
    public void loadCompleted(final List<AppStoreLinkDataNode> newItems) {
        // loadCompleted, like the other display overrides here, only posts the superclass body to
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppStoreLinkAdapter_ .super.loadCompleted(newItems);
            }

        }
        , 0);
    }

    @Override
    public void checkForNewContent() {
        // Runs the superclass check on a worker thread. Any Throwable is passed to the default
        // uncaught exception handler together with that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AppStoreLinkAdapter_ .super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
