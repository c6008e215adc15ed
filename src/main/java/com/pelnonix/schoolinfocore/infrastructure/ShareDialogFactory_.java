/*
 * Creates a ShareDialogFactory tied to a Context: getInstance_ builds a new one on every call, and
 * init_ fills the inherited organizationManager, toaster and context fields from that Context. It
 * repeats this whenever rebind supplies a new Context.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

public final class ShareDialogFactory_
    extends ShareDialogFactory
{
    private Context appContext;

    private ShareDialogFactory_(Context context) {
        appContext = context;
        init_();
    }

    public static ShareDialogFactory_ getInstance_(Context context) {
        return new ShareDialogFactory_(context);
    }

    private void init_() {
        this.organizationManager = OrganizationManager_.getInstance_(appContext);
        this.toaster = Toaster_.getInstance_(appContext);
        this.context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
