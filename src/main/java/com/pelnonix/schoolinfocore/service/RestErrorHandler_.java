/*
 * Creates a new RestErrorHandler on every getInstance_ call, unlike the singleton services,
 * filling its configuration and preferences fields from their singletons; rebind swaps the context
 * and refills all fields.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class RestErrorHandler_
  extends RestErrorHandler
{
  private Context context_;
  
  private RestErrorHandler_(Context context)
  {
    context_ = context;
    init_();
  }
  
  public static RestErrorHandler_ getInstance_(Context context)
  {
    return new RestErrorHandler_(context);
  }
  
  private void init_()
  {
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    preferencesManager = PreferencesManager_.getInstance_(context_);
    context = context_;
  }
  
  public void rebind(Context context)
  {
    context_ = context;
    init_();
  }
}
