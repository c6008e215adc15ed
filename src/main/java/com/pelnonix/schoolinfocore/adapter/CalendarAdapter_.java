/*
 * Builds CalendarAdapter with its context, content manager and organization manager, and reroutes
 * calls by thread. UI-facing methods go through UiThreadExecutor, and checkForNewContent goes
 * through BackgroundExecutor, before each reaches the CalendarAdapter implementation. The
 * constructor is private, so instances come from getInstance_.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class CalendarAdapter_
    extends CalendarAdapter
{

    /**
     * Kept so that rebind can rerun init_ with a different context.
     */
    private Context context_;

    private CalendarAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CalendarAdapter_ getInstance_(Context context) {
        return new CalendarAdapter_(context);
    }

    /**
     * Sets the inherited manager and context fields that loadItems, getEmptyMessage and
     * checkForNewContent read; both the constructor and rebind call it.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Points the adapter at a new context and fetches both managers again for it, leaving the Bus
     * registration untouched.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Lets refreshItems be called from a background thread, such as the one running
     * checkForNewContent. The arguments are captured, and the CalendarAdapter version runs through
     * UiThreadExecutor with no delay.
     */
    public void refreshItems(final List<DataNode> items, final boolean refreshAdapter, final boolean refreshUI) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.refreshItems(items, refreshAdapter, refreshUI);
            }

        }
        , 0);
    }

    /**
     * The remaining UI-side hooks, down to loadCompleted, follow the same pattern: captured
     * arguments, UiThreadExecutor, no delay.
     */
    protected void itemsAddedToEmptyList(final List<DataNode> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.itemsAddedToEmptyList(items);
            }

        }
        , 0);
    }

    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.onAdapterReady();
            }

        }
        , 0);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.showList();
            }

        }
        , 0);
    }

    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.showEmptyView();
            }

        }
        , 0);
    }

    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.removeLoadingIndicator();
            }

        }
        , 0);
    }

    public void loadCompleted(final List<DataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarAdapter_.super.loadCompleted(newItems);
            }

        }
        , 0);
    }

    /**
     * The task queued on BackgroundExecutor queues a second task, and only that second task calls
     * CalendarAdapter.checkForNewContent. A Throwable at either level goes to the default
     * uncaught-exception handler instead of propagating.
     */
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                        @Override
                        public void execute() {
                            try {
                                CalendarAdapter_.super.checkForNewContent();
                            } catch (Throwable e) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }

                    }
                );
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
