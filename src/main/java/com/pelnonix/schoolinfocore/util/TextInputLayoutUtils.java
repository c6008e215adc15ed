/*
 * Shows or clears the error on a TextInputLayout by posting the change to the main looper, so
 * callers on any thread can use it. Posts run later even from the main thread, and in the order
 * they were posted, so setError followed by clearError ends with the error cleared.
 */
package com.pelnonix.schoolinfocore.util;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;

public class TextInputLayoutUtils {
    public static void setError(final TextInputLayout layout, final String error) {
        runOnUIThread(new Runnable() {
            public void run() {
                // Error display is enabled before the message is set so that the message is shown.
                layout.setErrorEnabled(true);
                layout.setError(error);
            }
        });
    }

    public static void clearError(final TextInputLayout layout) {
        runOnUIThread(new Runnable() {
            public void run() {
                // Disabling the error and nulling the message together hide both the error text
                // and its view.
                layout.setErrorEnabled(false);
                layout.setError(null);
            }
        });
    }

    private static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
