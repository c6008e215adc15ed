/*
 * Builds a MenuAdapter for a Context, filling its three service fields and the context from that
 * Context before afterInject runs. rebind swaps the context and repeats the whole setup,
 * afterInject included.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

public final class MenuAdapter_
    extends MenuAdapter {

  private Context context_;

  private MenuAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static MenuAdapter_ getInstance_(Context context) {
    return new MenuAdapter_(context);
  }

  private void init_() {
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    organizationManager = OrganizationManager_.getInstance_(context_);
    preferencesManager = PreferencesManager_.getInstance_(context_);
    context = context_;
    // Called last, so afterInject sees every service field and the context already set.
    afterInject();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
