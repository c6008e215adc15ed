/*
 * Made only by getInstance_, this subclass keeps the supplied Context and copies it into the
 * inherited context field in init_, both on construction and on every rebind.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class OkaloosaStudentsAdapter_
    extends OkaloosaStudentsAdapter
{

    private Context context_;

    private OkaloosaStudentsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OkaloosaStudentsAdapter_ getInstance_(Context context) {
        return new OkaloosaStudentsAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
