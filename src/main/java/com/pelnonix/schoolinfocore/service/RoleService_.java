/*
 * Subclass of RoleService that getInstance_ builds fresh on every call. It fills the inherited
 * collaborator fields from the given Context, and rebind swaps that Context and repeats the same
 * wiring.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class RoleService_
    extends RoleService
{

    private Context context_;

    private RoleService_(Context context) {
        context_ = context;
        init_();
    }

    public static RoleService_ getInstance_(Context context) {
        return new RoleService_(context);
    }

    private void init_() {
        userProfileService = UserProfileService_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        // The inherited context field gets the same object as context_, so both change together on
        // rebind.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
