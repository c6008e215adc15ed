/*
 * Single-line text view that fades its text in and, when the text is wider than the screen,
 * scrolls it sideways as a marquee. startScroll repeats the text ten times, starts a linear
 * Scroller whose duration comes from scrollSpeed, and fades the view in. computeScroll restarts
 * the cycle when the scroller finishes, unless stopScroll was called. The first pass starts half a
 * view width in; later passes start a full width out.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.pelnonix.schoolinfocore.util.DisplayUtils;

public class ScrollTextView extends AppCompatTextView {
    private static final int FADE_DURATION = 300;
    private Scroller scroller;
    private boolean firstLoop = true;
    /**
     * True means no scroll is running. It lets stopScroll return early and stops computeScroll
     * from restarting.
     */
    private boolean stopped = true;
    /**
     * Speed in pixels per second; startScroll uses it as duration = length * 1000 / speed
     * milliseconds.
     */
    private float scrollSpeed = 250F;
    private CharSequence baseText;
    private String repeatedText;

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setScrollSpeed(float speed) {
        this.scrollSpeed = speed;
    }

    public ScrollTextView(final Context context) {
        this(context, null);
        init();
    }

    public ScrollTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
        // Hidden until startScroll fades it in.
        setVisibility(View.INVISIBLE);
    }

    public void startScroll() {
        stopped = true; //allow start
        // For a 400-pixel-wide view this gives -200 on the first loop and -400 afterwards.
        int xstart = (int) ((firstLoop ? -0.5f : -1) * getWidth());

        // Compares against the screen width, not this view's width. Narrower text is just centred
        // and faded in, with no scroller.
        if (getTextWidth() > DisplayUtils.getScreenWidth()) {
            // If the text is already the repeated string from an earlier pass, baseText keeps the
            // original, so the repetition does not nest.
            if (!getText().toString().equals(repeatedText)) {
                baseText = getText();
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(baseText);
                sb.append("                              ");
            }

            repeatedText = sb.toString();
            setText(repeatedText);

            setGravity(Gravity.START);

            setHorizontallyScrolling(true);

            scroller = new Scroller(getContext(),
                    new LinearInterpolator());
            setScroller(scroller);

            // Measured after setText, so the width includes all ten repeats. For example, a
            // 400-pixel view with 5000-pixel text on the first loop gives 5200 - (400 - 200) =
            // 5000 pixels, and at speed 250 that takes 20000 ms.
            final int scrollingLen = calculateScrollingLength() - (getWidth() + xstart);
            final int duration = (int) (scrollingLen * 1000f / scrollSpeed);
            scroller.startScroll(xstart, 0, scrollingLen, 0, duration);
            stopped = false;
        } else {
            setGravity(Gravity.CENTER);
        }

        // Starting from alpha 0 makes every start fade in over FADE_DURATION milliseconds.
        setAlpha(0);
        invalidate();
        setVisibility(View.VISIBLE);
        animate()
                .setDuration(FADE_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .alpha(1)
                .start();
    }

    private int calculateScrollingLength() {
        return getTextWidth() + getWidth() / 2;
    }

    private int getTextWidth() {
        Rect bounds = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bounds);
        return bounds.width();
    }

    public void stopScroll() {
        // Does nothing if no scroll was ever started or it is already stopped.
        if (scroller == null || stopped) {
            return;
        }

        stopped = true;
        setVisibility(View.INVISIBLE);
        setAlpha(0);
        scroller.abortAnimation();
        setScroller(null);
        scroller = null;
        // Resetting firstLoop makes the next start begin half a width in again.
        firstLoop = true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null) {
            return;
        }
        // When a pass ends, later passes use the full-width start. If stopScroll has not been
        // called, it hides, resets and fades back in with a new scroller.
        if (scroller.isFinished()) {
            firstLoop = false;

            if (!stopped) {
                stopScroll();
                startScroll();
            }
        }
    }
}
