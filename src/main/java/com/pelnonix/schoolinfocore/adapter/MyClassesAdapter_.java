/*
 * Creatable only through getInstance_, this subclass stores the given Context and writes it into
 * the inherited context field, both at construction and whenever rebind is called.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class MyClassesAdapter_
    extends MyClassesAdapter
{

    private Context context_;

    private MyClassesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MyClassesAdapter_ getInstance_(Context context) {
        return new MyClassesAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
