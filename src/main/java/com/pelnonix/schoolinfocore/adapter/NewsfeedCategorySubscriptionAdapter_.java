/*
 * Subclass reached through getInstance_. It keeps the Context given there or to rebind and copies
 * it into the inherited context field, which setMyAlerts uses for the general-news label and
 * getView uses to build rows.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class NewsfeedCategorySubscriptionAdapter_
    extends NewsfeedCategorySubscriptionAdapter
{

    private Context context_;

    private NewsfeedCategorySubscriptionAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsfeedCategorySubscriptionAdapter_ getInstance_(Context context) {
        return new NewsfeedCategorySubscriptionAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
