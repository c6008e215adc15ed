/*
 * Creates a new ReachService on each call, wired to the shared OrganizationManager and
 * PreferencesManager before it is returned.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class ReachService_
    extends ReachService
{

    private Context context_;

    private ReachService_(Context context) {
        context_ = context;
        init_();
    }

    public static ReachService_ getInstance_(Context context) {
        return new ReachService_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
    }

}
