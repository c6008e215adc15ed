/*
 * Subclass that can only be made through getInstance_. It keeps the Context passed there or to
 * rebind and copies it into the inherited context field in init_.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class MyAssignmentsAdapter_
    extends MyAssignmentsAdapter
{

    private Context context_;

    private MyAssignmentsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MyAssignmentsAdapter_ getInstance_(Context context) {
        return new MyAssignmentsAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
