/*
 * A plain ListView subclass that only supplies the two-argument constructor that XML inflation
 * needs. It adds no behaviour.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView of the navigation drawer, whose adapter mixes section headers and items.
 */
public class HeaderListView extends ListView {
    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
