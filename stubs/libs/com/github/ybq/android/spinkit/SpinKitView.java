// Stand-in for Android-SpinKit's SpinKitView: a plain indeterminate progress spinner.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        // Only the platform spinner is tinted; there is no SpinKit sprite here.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
