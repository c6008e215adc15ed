/*
 * Subclass of ContactSubscriptionAdapter that resolves the OrganizationManager and the context
 * from the Context given to getInstance_ or rebind, and posts setAllEnabled to the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;

public final class ContactSubscriptionAdapter_
        extends ContactSubscriptionAdapter {
    private Context context_;

    private ContactSubscriptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactSubscriptionAdapter_ getInstance_(Context context) {
        return new ContactSubscriptionAdapter_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns at once. The superclass update and its notifyDataSetChanged run later on the UI
     * thread, so the change is not yet applied when the caller continues.
     */
    public void setAllEnabled(final boolean isEnabled) {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        ContactSubscriptionAdapter_.super.setAllEnabled(isEnabled);
                    }
                }
                , 0L);
    }
}
