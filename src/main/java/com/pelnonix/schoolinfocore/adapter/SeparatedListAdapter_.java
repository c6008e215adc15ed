/*
 * Creates SeparatedListAdapter instances bound to a Context, setting the context before running
 * afterInject so the header adapter is built with it; rebind swaps only the context and keeps the
 * existing headers adapter.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class SeparatedListAdapter_ extends SeparatedListAdapter {
    private Context context_;

    private SeparatedListAdapter_(Context context) {
        this.context_ = context;
        init_();
    }

    public static SeparatedListAdapter_ getInstance_(Context context) {
        return new SeparatedListAdapter_(context);
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        this.context_ = context;
        super.context = context_;
    }
}
