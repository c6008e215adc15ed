/*
 * Creates a new ReachUrlService on each call, with a fresh ReachService wired in before it is
 * returned.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class ReachUrlService_
    extends ReachUrlService
{

    private Context context_;

    private ReachUrlService_(Context context) {
        context_ = context;
        init_();
    }

    public static ReachUrlService_ getInstance_(Context context) {
        return new ReachUrlService_(context);
    }

    private void init_() {
        reachService = ReachService_.getInstance_(context_);
    }

}
