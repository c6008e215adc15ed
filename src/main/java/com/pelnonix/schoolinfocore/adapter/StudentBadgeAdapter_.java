/*
 * Creates a StudentBadgeAdapter bound to a context; init_ copies the stored context into the
 * parent's field, and rebind points the same instance at another context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class StudentBadgeAdapter_
    extends StudentBadgeAdapter
{

    private Context context_;

    private StudentBadgeAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static StudentBadgeAdapter_ getInstance_(Context context) {
        return new StudentBadgeAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
