/*
 * ViewFlipper that offers every touch event to a GestureDetectorCompat before its children get it.
 * The detector is driven by a SwipeGestureListener. Both constructors create the listener and the
 * detector in init, so setSwipeListener works at any time after construction.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.pelnonix.schoolinfocore.gesture.SwipeGestureListener;

public class SwipeableViewFlipper extends ViewFlipper
{
    private SwipeGestureListener swipeGestureListener;

    private GestureDetectorCompat gestureDetector;

    public SwipeGestureListener getSwipeGestureListener()
    {
        return swipeGestureListener;
    }

    public SwipeableViewFlipper(Context context)
    {
        super(context);

        init(context);
    }

    public SwipeableViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    /**
     * Passes the callback on to the shared listener that the detector reports to.
     */
    public void setSwipeListener(SwipeGestureListener.ISwipeListener swipeListener)
    {
        swipeGestureListener.setSwipeListener(swipeListener);
    }

    private void init(Context context)
    {
        this.swipeGestureListener = new SwipeGestureListener();
        this.gestureDetector = new GestureDetectorCompat(context, this.swipeGestureListener);
    }

    /**
     * When the detector reports an event as handled, super is not called, so the children never
     * receive that event and dispatch returns true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean result = false;

        if (this.gestureDetector.onTouchEvent(event))
            result = true;

        else
            result = super.dispatchTouchEvent(event);

        return result;
    }
}
