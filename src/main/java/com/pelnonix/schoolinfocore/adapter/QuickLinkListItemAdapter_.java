/*
 * Subclass of QuickLinkListItemAdapter that AndroidAnnotations uses as the concrete bean. It
 * injects the content and organization managers and the context from one Context. Its overrides
 * are posted to the main thread through UiThreadExecutor: refreshItems, itemsAddedToEmptyList,
 * onAdapterReady, showList, showEmptyView, removeLoadingIndicator and loadCompleted.
 * checkForNewContent instead runs on a BackgroundExecutor thread. Instances come from
 * getInstance_, and rebind repeats the injection.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class QuickLinkListItemAdapter_
    extends QuickLinkListItemAdapter
{

    /**
     * Kept so that init_ and rebind can look up the injected fields again.
     */
    private Context context_;

    private QuickLinkListItemAdapter_(Context context) {
        context_ = context;
        // Runs after the superclass constructor has already registered this instance on the bus.
        init_();
    }

    public static QuickLinkListItemAdapter_ getInstance_(Context context) {
        return new QuickLinkListItemAdapter_(context);
    }

    /**
     * Both managers use context_, and the inherited context is set last so that all three refer to
     * the same Context.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps the Context and fetches the managers again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void refreshItems(final List<QuickLinkDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        // The three-argument refresh is queued on the main thread, so a background caller may
        // return before the items change.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
            }

        }, 0L);
    }

    protected void itemsAddedToEmptyList(final List<QuickLinkDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.itemsAddedToEmptyList(newItems);
            }

        }, 0L);
    }

    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.onAdapterReady();
            }

        }, 0L);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.showList();
            }

        }, 0L);
    }

    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.showEmptyView();
            }

        }, 0L);
    }

    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.removeLoadingIndicator();
            }

        }, 0L);
    }

    public void loadCompleted(final List<QuickLinkDataNode> newItems) {
        // Completion is delivered on the main thread, where the superclass can update the list.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QuickLinkListItemAdapter_.super.loadCompleted(newItems);
            }

        }, 0L);
    }

    public void checkForNewContent() {
        // Checking for new content runs on a background thread, and any Throwable goes to the
        // default uncaught exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    QuickLinkListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
