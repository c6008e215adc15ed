/*
 * Feeds every touch that reaches this layout to a GestureDetectorCompat backed by a
 * SwipeGestureListener, which passes swipes on to the listener given through setSwipeListener.
 * Because this happens in dispatchTouchEvent, the detector sees each event before any child does.
 * When the detector consumes an event, the children never get it. setDisableSwipe(true) bypasses
 * the detector entirely.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.pelnonix.schoolinfocore.gesture.SwipeGestureListener;

/**
 * RelativeLayout that reports swipes over its whole area, like SwipeableViewFlipper.
 */
public class SwipeableRelativeLayout extends RelativeLayout
{
    /**
     * Created in the constructor, so it is never null once the layout exists.
     */
    private SwipeGestureListener swipeGestureListener;

    private GestureDetectorCompat gestureDetector;

    private boolean disableSwipe;

    public SwipeableRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public SwipeGestureListener getSwipeGestureListener()
    {
        return swipeGestureListener;
    }

    public void setSwipeListener(SwipeGestureListener.ISwipeListener swipeListener)
    {
        // Works from construction on, because init has already created the gesture listener.
        swipeGestureListener.setSwipeListener(swipeListener);
    }

    public void setDisableSwipe(boolean disableSwipe)
    {
        this.disableSwipe = disableSwipe;
    }

    private void init(Context context)
    {
        this.swipeGestureListener = new SwipeGestureListener();
        // The detector forwards each event to swipeGestureListener, which decides what counts as a
        // swipe.
        this.gestureDetector = new GestureDetectorCompat(context, this.swipeGestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // When swiping is disabled, the detector is not fed at all. When it returns true, the
        // event ends here and children never see it.
        if (!disableSwipe && this.gestureDetector.onTouchEvent(event))
            return true;

        return super.dispatchTouchEvent(event);
    }
}
