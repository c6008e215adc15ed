/*
 * Subclass of EventListAdapter that injects its Context and the content and organization managers,
 * and chooses the thread for each hook. refreshItems, itemsAddedToEmptyList, onAdapterReady,
 * showList, showEmptyView, removeLoadingIndicator and loadCompleted each post a Runnable that
 * calls the superclass version through the UI-thread executor with no delay. checkForNewContent
 * runs the superclass check as a background task. As a result, every one of these calls returns
 * before its work is done.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class EventListAdapter_
    extends EventListAdapter
{

    private Context context_;

    private EventListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new adapter on each call through the private constructor.
     */
    public static EventListAdapter_ getInstance_(Context context) {
        return new EventListAdapter_(context);
    }

    private void init_() {
        // All three fields are set from context_, so after rebind the managers and the string
        // lookups follow the new Context.
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Refresh arguments are captured as finals and replayed on the main thread.
     */
    @Override
    public void refreshItems(final List<EventDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
            }

        }
        , 0);
    }

    /**
     * The first fill of an empty list is also applied on the main thread.
     */
    @Override
    protected void itemsAddedToEmptyList(final List<EventDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.itemsAddedToEmptyList(newItems);
            }

        }
        , 0);
    }

    @Override
    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.onAdapterReady();
            }

        }
        , 0);
    }

    @Override
    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.showList();
            }

        }
        , 0);
    }

    @Override
    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.showEmptyView();
            }

        }
        , 0);
    }

    @Override
    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.removeLoadingIndicator();
            }

        }
        , 0);
    }

    /**
     * A finished load hands its items to the superclass on the main thread.
     */
    @Override
    public void loadCompleted(final List<EventDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventListAdapter_.super.loadCompleted(newItems);
            }

        }
        , 0);
    }

    /**
     * The content check runs off the main thread, and a failure goes to the default
     * uncaught-exception handler instead of the caller.
     */
    @Override
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EventListAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
