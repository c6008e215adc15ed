/*
 * AndroidAnnotations subclass of PortalAdapter. It sets the root context from the Context given to
 * getInstance_ or rebind, and overrides refreshItems so that the superclass body runs on the main
 * thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class PortalAdapter_
    extends PortalAdapter
{

    private Context context_;

    private PortalAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PortalAdapter_ getInstance_(Context context) {
        return new PortalAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void refreshItems(final List<PortalAppModel> apps) {
        // Posted to the main thread, so clearing the list and calling notifyDataSetChanged happen
        // there even when the caller is on a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAdapter_.super.refreshItems(apps);
            }

        }, 0L);
    }

}
