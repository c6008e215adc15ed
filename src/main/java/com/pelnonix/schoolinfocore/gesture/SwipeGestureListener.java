/*
 * Classifies a fling that a GestureDetector reports as a left, right, up or down swipe and
 * forwards it to the one registered ISwipeListener. onFling measures how far the finger moved
 * between the two events and picks the axis with more travel. It then rejects moves that are too
 * short or too slow on that axis. Its return value tells the detector whether the touch was
 * consumed.
 */
package com.pelnonix.schoolinfocore.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipes in one of four directions. A transparent listener reports the swipe
 * but does not consume the touch, so the views below still scroll.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Minimum travel along the chosen axis, in pixels, since MotionEvent coordinates are pixels.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum fling speed along the chosen axis, in pixels per second, as GestureDetector reports
     * velocity.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private ISwipeListener swipeListener;
    private boolean transparent;

    public void setSwipeListener(ISwipeListener swipeListener)
    {
        this.swipeListener = swipeListener;
    }

    public void setTransparent(boolean transparent)
    {
        this.transparent = transparent;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // With no listener nothing is reported. Either event can be null, so both are checked
        // before their coordinates are read.
        if (swipeListener == null || e1 == null || e2 == null)
            return false;

        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();

        // The longer axis decides the direction; a short or slow move is no swipe.
        if (Math.abs(dx) > Math.abs(dy))
        {
            // Example: dx = -150, dy = 40 and velocityX = -900 pass both checks (150 >= 120, 900
            // >= 200) and give a left swipe. dx = -100 would be rejected as too short.
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
                return false;

            // A negative dx means the finger moved toward the left edge.
            if (dx < 0)
                swipeListener.onSwipeLeft();
            else
                swipeListener.onSwipeRight();
        }
        else
        {
            // A tie where |dx| equals |dy| lands in this vertical branch.
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
                return false;

            // Screen y grows downward, so a negative dy is an upward swipe.
            if (dy < 0)
                swipeListener.onSwipeUp();
            else
                swipeListener.onSwipeDown();
        }

        // A recognized swipe is consumed unless transparent is set. Rejected flings, and flings
        // with no listener, always return false.
        return !transparent;
    }

    public interface ISwipeListener
    {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();
    }
}
