/*
 * Subclass of LogoutService that is built anew on every getInstance_ call and wires its
 * collaborators in the constructor, keeping the context exactly as passed. rebind swaps in a new
 * context and runs the wiring again, so strings and Google sign-out then use that context. The
 * collaborators it pulls in are the shared singletons.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class LogoutService_
    extends LogoutService
{

    private Context context_;

    private LogoutService_(Context context) {
        context_ = context;
        init_();
    }

    public static LogoutService_ getInstance_(Context context) {
        return new LogoutService_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        contentManager = ContentManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Only the context changes on rebind; the collaborators resolve to the same singleton
     * instances as before.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
