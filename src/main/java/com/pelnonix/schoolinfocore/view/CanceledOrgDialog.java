/*
 * Full-screen dialog that takes over the back button. The first press shows a toast and arms a
 * flag, and a second press while the flag is armed finishes the hosting activity.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.pelnonix.schoolinfocore.R;

/**
 * Dialog for when the org has been canceled
 */
public class CanceledOrgDialog extends Dialog {
    private boolean doubleBackToExitPressedOnce;
    private AppCompatActivity activity;

    public CanceledOrgDialog(Context context) {
        super(context, R.style.fullscreenDialog);
        // The dialog must be created with an AppCompatActivity as its context, or this cast throws
        // ClassCastException.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onBackPressed() {
        // Press back twice within two seconds to exit
        if (doubleBackToExitPressedOnce) {
            activity.finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(getContext(), getContext().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();

            // The Handler posts to the calling thread's looper, and each unarmed press schedules
            // its own reset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
