/*
 * A GridView with only the layout-inflation constructor; it adds no behaviour of its own.
 */
package com.pelnonix.schoolinfocore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The GridView of the vertical grid menu.
 */
public class SiaGridView extends GridView {
    public SiaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
