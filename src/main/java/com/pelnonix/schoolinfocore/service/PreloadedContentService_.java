/*
 * Creates a new PreloadedContentService on each call, giving it the shared PreferencesManager and
 * the passed context as its root context.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class PreloadedContentService_
    extends PreloadedContentService
{

    private Context context_;

    private PreloadedContentService_(Context context) {
        context_ = context;
        init_();
    }

    public static PreloadedContentService_ getInstance_(Context context) {
        return new PreloadedContentService_(context);
    }

    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

}
