/*
 * Supplies the organization manager and the context to GroupedEventAdapter and puts its methods on
 * the threads they need. showEmptyView and showList are posted to the UI thread, and refreshItems
 * runs on a background executor. Because the parent's refreshItems calls the overridden
 * showEmptyView and showList, its view changes reach the main thread through these posts.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.EventListItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class GroupedEventAdapter_
    extends GroupedEventAdapter
{

    private Context context_;

    private GroupedEventAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupedEventAdapter_ getInstance_(Context context) {
        return new GroupedEventAdapter_(context);
    }

    private void init_() {
        // Fetched again on each rebind, together with the new context.
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupedEventAdapter_.super.showEmptyView();
            }
        }, 0L);
    }

    @Override
    protected void showList(final List<EventListItem> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupedEventAdapter_.super.showList(items);
            }
        }, 0L);
    }

    @Override
    public void refreshItems(final List<EventDataNode> items) {
        // Exceptions from grouping go to the default uncaught-exception handler, because the
        // caller has already returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    GroupedEventAdapter_.super.refreshItems(items);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
