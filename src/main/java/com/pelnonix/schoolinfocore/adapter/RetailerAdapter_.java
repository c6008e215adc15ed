/*
 * AndroidAnnotations subclass of RetailerAdapter. It sets the root context from the Context given
 * to getInstance_ or rebind, and overrides loadRetailers so that the superclass body runs on the
 * main thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;

public final class RetailerAdapter_
    extends RetailerAdapter
{

    private Context context_;

    private RetailerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static RetailerAdapter_ getInstance_(Context context) {
        return new RetailerAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void loadRetailers(final List<SupplyListAffiliate> retailers) {
        // Posted to the main thread, so the list swap and notifyDataSetChanged happen there even
        // when called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RetailerAdapter_.super.loadRetailers(retailers);
            }

        }, 0L);
    }

}
