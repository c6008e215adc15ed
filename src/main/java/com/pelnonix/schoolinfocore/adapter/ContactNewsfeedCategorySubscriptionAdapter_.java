/*
 * Subclass of ContactNewsfeedCategorySubscriptionAdapter whose init_ copies the Context given to
 * getInstance_ or rebind into the inherited context field, which getView uses to build rows.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class ContactNewsfeedCategorySubscriptionAdapter_
        extends ContactNewsfeedCategorySubscriptionAdapter {
    private Context context_;

    private ContactNewsfeedCategorySubscriptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactNewsfeedCategorySubscriptionAdapter_ getInstance_(Context context) {
        return new ContactNewsfeedCategorySubscriptionAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
