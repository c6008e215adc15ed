/*
 * Builds the adapter from a Context through getInstance_ and copies that Context into the
 * inherited context field, which rebind can later replace. The loadItems override is rerouted onto
 * the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class VideoTourRootViewAdapter_ extends VideoTourRootViewAdapter {

    private Context appContext;

    private VideoTourRootViewAdapter_(Context context) {
        this.appContext = context;
        init_();
    }

    public static VideoTourRootViewAdapter_ getInstance_(Context context) {
        return new VideoTourRootViewAdapter_(context);
    }

    private void init_() {
        context = appContext;
    }

    public void rebind(Context context) {
        this.appContext = context;
        init_();
    }

    @Override
    public void loadItems(final List<VideoTourDataNode> items) {
        // Hands the parent's loadItems to UiThreadExecutor with an empty id and zero delay, so any
        // thread may call this. The list is passed by reference, so changes the caller makes to it
        // before the task runs are seen by the parent.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VideoTourRootViewAdapter_.super.loadItems(items);
            }
        }, 0L);
    }
}
