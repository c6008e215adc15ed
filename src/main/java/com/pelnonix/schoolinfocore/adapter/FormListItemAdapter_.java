/*
 * Supplies the content manager, the organization manager and the context to FormListItemAdapter,
 * and moves the parent's work onto the threads it needs. The hooks that change the list or its
 * views are posted to the main thread, while checkForNewContent runs on a background executor.
 * Each override only forwards its arguments to the parent inside the task. The parent logic is
 * unchanged, but it now runs asynchronously and may finish after the caller returns.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class FormListItemAdapter_
    extends FormListItemAdapter
{

    private Context context_;

    private FormListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static FormListItemAdapter_ getInstance_(Context context) {
        return new FormListItemAdapter_(context);
    }

    private void init_() {
        // init_ runs from both the constructor and rebind, so rebind also fetches the managers
        // again through getInstance_ for the new context.
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<FormDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        // Zero-delay post to the main thread handler; posted calls run in the order they were
        // posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
            }
        }, 0L);
    }

    @Override
    protected void itemsAddedToEmptyList(final List<FormDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.itemsAddedToEmptyList(newItems);
            }
        }, 0L);
    }

    @Override
    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.onAdapterReady();
            }
        }, 0L);
    }

    @Override
    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.showList();
            }
        }, 0L);
    }

    @Override
    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.showEmptyView();
            }
        }, 0L);
    }

    @Override
    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.removeLoadingIndicator();
            }
        }, 0L);
    }

    @Override
    public void loadCompleted(final List<FormDataNode> newItems) {
        // Results are applied on the main thread even when they are delivered from a background
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FormListItemAdapter_.super.loadCompleted(newItems);
            }
        }, 0L);
    }

    @Override
    public void checkForNewContent() {
        // Any Throwable from the parent goes to the default uncaught-exception handler instead of
        // being rethrown, because no caller is waiting on this task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FormListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
