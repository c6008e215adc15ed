/*
 * Puts a flag in front of ViewPager's touch handling. When swipeEnabled is false, both touch
 * methods return false, so the pager neither takes touches from its children nor pages on a drag.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off; setCurrentItem still works.
 */
public class SiaViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public SiaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit evaluation: super is not called while swiping is disabled, so ViewPager
        // sees no part of the gesture.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
