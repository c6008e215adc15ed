/*
 * Builds a LanguagesAdapter for a Context and fills its language list as soon as the context is
 * set.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class LanguagesAdapter_
    extends LanguagesAdapter {

  private Context context_;

  private LanguagesAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static LanguagesAdapter_ getInstance_(Context context) {
    return new LanguagesAdapter_(context);
  }

  /**
   * The order matters: afterInject reads the context, so it must be assigned before that call.
   */
  private void init_() {
    context = context_;
    afterInject();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
