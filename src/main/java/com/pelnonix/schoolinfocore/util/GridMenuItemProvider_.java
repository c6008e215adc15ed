/*
 * Concrete subclass that fills GridMenuItemProvider's protected fields. Construction and rebind
 * both call init_, which stores the context and obtains each dependency from its own getInstance_
 * factory. getInstance_ creates a new provider on every call.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

public final class GridMenuItemProvider_
    extends GridMenuItemProvider
{

    private Context context_;

    private GridMenuItemProvider_(Context context) {
        context_ = context;
        init_();
    }

    public static GridMenuItemProvider_ getInstance_(Context context) {
        return new GridMenuItemProvider_(context);
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the stored context and re-resolves every dependency against it, so the inherited
     * fields always match the latest context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
