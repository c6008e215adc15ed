/*
 * Builds a MenuItemAdapter for a Context; init_ only copies the context, and rebind replaces it.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

public final class MenuItemAdapter_
    extends MenuItemAdapter {

  private Context context_;

  private MenuItemAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static MenuItemAdapter_ getInstance_(Context context) {
    return new MenuItemAdapter_(context);
  }

  private void init_() {
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
