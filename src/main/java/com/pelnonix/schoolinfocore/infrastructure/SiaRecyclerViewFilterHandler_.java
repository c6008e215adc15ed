/*
 * Subclass that fills organizationManager from a Context and makes refreshAdapterFilter run on the
 * UI thread, so calls from the debounce Timer's thread reach the adapter there.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;

public final class SiaRecyclerViewFilterHandler_
    extends SiaRecyclerViewFilterHandler
{

    private Context context_;

    private SiaRecyclerViewFilterHandler_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on each call; no instance is shared.
     */
    public static SiaRecyclerViewFilterHandler_ getInstance_(Context context) {
        return new SiaRecyclerViewFilterHandler_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
    }

    /**
     * Swaps the context and resolves organizationManager again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void refreshAdapterFilter(final String newText) {
        // Posted with zero delay; the base method then runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SiaRecyclerViewFilterHandler_ .super.refreshAdapterFilter(newText);
            }

        }
        , 0L);
    }

}
