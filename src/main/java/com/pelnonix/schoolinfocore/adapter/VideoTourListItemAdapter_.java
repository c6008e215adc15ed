/*
 * Wires a VideoTourListItemAdapter to a context and its services, and moves the adapter's steps
 * onto the right threads. The factory and rebind both store the context and run init_, which
 * fetches ContentManager and OrganizationManager and sets the parent's context field. Every
 * override except checkForNewContent posts the parent's version to the main thread, so item
 * refreshes, readiness, list and empty-view switching, loading-indicator removal and load
 * completion all touch views there. checkForNewContent runs the parent's version on a background
 * executor.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class VideoTourListItemAdapter_
        extends VideoTourListItemAdapter {


    /**
     * Context used by init_; assigned before each init_ call so the services match it.
     */
    private Context context_;

    private VideoTourListItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static VideoTourListItemAdapter_ getInstance_(Context context) {
        return new VideoTourListItemAdapter_(context);
    }

    private void init_() {
        // Fetched again on every rebind, so the parent always holds services for the latest
        // context.
        contentManager = ContentManager_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final List<VideoTourDataNode> items, final boolean canShowEmptyMessage,
                             final boolean filterWithParentNode) {
        // Only queued here; the parent's refreshItems runs later on the main thread, after this
        // method has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.refreshItems(items, canShowEmptyMessage, filterWithParentNode);
            }

        }
                , 0);
    }

    @Override
    protected void itemsAddedToEmptyList(final List<VideoTourDataNode> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.itemsAddedToEmptyList(items);
            }

        }
                , 0);
    }

    @Override
    protected void onAdapterReady() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.onAdapterReady();
            }

        }
                , 0);
    }

    @Override
    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.showList();
            }

        }
                , 0);
    }

    @Override
    protected void showEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.showEmptyView();
            }

        }
                , 0);
    }

    @Override
    protected void removeLoadingIndicator() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.removeLoadingIndicator();
            }

        }
                , 0);
    }

    @Override
    public void loadCompleted(final List<VideoTourDataNode> list) {
        // Posted like the other view steps, so the completed list reaches the parent on the main
        // thread whatever thread finished the load.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourListItemAdapter_.super.loadCompleted(list);
            }

        }
                , 0);
    }

    @Override
    public void checkForNewContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable from the parent's check is handed, with the worker thread, to the
                // default uncaught-exception handler.
                try {
                    VideoTourListItemAdapter_.super.checkForNewContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
