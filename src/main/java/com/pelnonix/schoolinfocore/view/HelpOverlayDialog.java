/*
 * Fixes the platform theme that gives the dialog a translucent window without a title bar. Nothing
 * else is overridden.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A see-through dialog over the whole window below the status bar, for the first-run help
 * overlays. The caller sets the overlay's content and clicks.
 */
public class HelpOverlayDialog extends Dialog {
    public HelpOverlayDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
}
