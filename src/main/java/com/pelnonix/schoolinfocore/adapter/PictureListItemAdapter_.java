/*
 * Subclass of PictureListItemAdapter that AndroidAnnotations uses as the concrete bean. Its
 * constructor fills the injected managers and context from one Context. Its overrides change only
 * the thread a superclass method runs on: refreshItems, itemsAddedToEmptyList, onAdapterReady,
 * showList, showEmptyView, removeLoadingIndicator and loadCompleted are posted to the main thread
 * through UiThreadExecutor, and checkForNewContent runs on a BackgroundExecutor thread. Instances
 * come from getInstance_, and rebind repeats the injection for a new Context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PictureListItemAdapter_
    extends PictureListItemAdapter
{

    /**
     * Kept so that init_ and rebind can look up the injected fields again from the same Context.
     */
    private Context context_;

    private PictureListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PictureListItemAdapter_ getInstance_(Context context) {
        return new PictureListItemAdapter_(context);
    }

    /**
     * Both managers are looked up with context_, and the inherited context field is set last so
     * that all three refer to the same Context.
     */
    private void init_() {
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the Context and reruns init_, so the managers are fetched again for the new Context
     * instead of keeping those of the old one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void refreshItems(final List<PictureDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode) {
        // The refresh is queued on the main thread rather than called directly, so a caller on a
        // background thread may return before the list has changed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode);
            }

        }, 0L);
    }

    /**
     * Like the other posted overrides, the arguments are captured as final and passed to the
     * superclass unchanged.
     */
    protected void itemsAddedToEmptyList(final List<PictureDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.itemsAddedToEmptyList(newItems);
            }

        }, 0L);
    }

    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.onAdapterReady();
            }

        }, 0L);
    }

    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.showList();
            }

        }, 0L);
    }

    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.showEmptyView();
            }

        }, 0L);
    }

    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.removeLoadingIndicator();
            }

        }, 0L);
    }

    public void loadCompleted(final List<PictureDataNode> newItems) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PictureListItemAdapter_.super.loadCompleted(newItems);
            }

        }, 0L);
    }

    public void checkForNewContent() {
        // The superclass check runs on a background thread, and any Throwable is passed with the
        // current thread to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PictureListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
