/*
 * Creates a VerticalGridMenuAdapter and fills its GridMenuItemProvider, OrganizationManager and
 * context from the given context; rebind repeats this for another context on the same instance. No
 * setup call is made here, so the menu stays empty until the caller calls setup.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider_;

public final class VerticalGridMenuAdapter_
    extends VerticalGridMenuAdapter
{

    private Context context_;

    private VerticalGridMenuAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static VerticalGridMenuAdapter_ getInstance_(Context context) {
        return new VerticalGridMenuAdapter_(context);
    }

    private void init_() {
        gridMenuItemProvider = GridMenuItemProvider_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
