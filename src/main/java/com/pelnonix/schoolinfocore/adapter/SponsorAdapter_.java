/*
 * Wires a SponsorAdapter to a context and its services, and moves the adapter's steps onto the
 * right threads. The factory and rebind both store the context and run init_, which fetches
 * ContentManager and OrganizationManager for that context and copies it into the parent's context
 * field. Every override except checkForNewContent queues the parent's version on the main thread,
 * which covers refreshing items, adding items to an empty list, readiness, showing the list or
 * empty view, removing the loading indicator and completing a load. checkForNewContent runs the
 * parent's version on a background executor instead.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SponsorAdapter_
    extends SponsorAdapter
{

    /**
     * Context this instance was built or last rebound with; init_ reads it, so it must be assigned
     * before init_ runs.
     */
    private Context context_;

    private SponsorAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SponsorAdapter_ getInstance_(Context context) {
        return new SponsorAdapter_(context);
    }

    private void init_() {
        // Services are looked up for the current context, so rebinding replaces them along with
        // the parent's context field.
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<SponsorDataNode> items, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        // The task is posted, not run inline, so this method returns before the parent's
        // refreshItems has run, and callers cannot rely on the new items being in place on return.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.refreshItems(items, canShowEmptyMessage, filterWithParentNode);
            }

        }
        , 0);
    }

    @Override
    protected void itemsAddedToEmptyList(final List<SponsorDataNode> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.itemsAddedToEmptyList(items);
            }

        }
        , 0);
    }

    @Override
    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.onAdapterReady();
            }

        }
        , 0);
    }

    @Override
    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.showList();
            }

        }
        , 0);
    }

    @Override
    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.showEmptyView();
            }

        }
        , 0);
    }

    @Override
    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.removeLoadingIndicator();
            }

        }
        , 0);
    }

    @Override
    public void loadCompleted(final List<SponsorDataNode> list) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SponsorAdapter_.super.loadCompleted(list);
            }

        }
        , 0);
    }

    @Override
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable from the parent's check goes to the default uncaught-exception
                // handler with the worker thread, the same handler that sees an uncaught failure
                // on that thread.
                try {
                    SponsorAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
