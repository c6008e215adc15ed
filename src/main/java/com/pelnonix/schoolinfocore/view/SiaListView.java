/*
 * A ListView that sits between item clicks and the caller's click listener. It registers itself as
 * the framework listener, keeps the caller's listener aside, and forwards each click after a click
 * animation unless animation is turned off. It also posts scroll-started and scroll-ended events
 * on Bus, caps vertical overscroll at a density-scaled distance, and picks a colored or
 * transparent selector depending on whether a hardware keyboard is present.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollEndedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollStartedEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.Utils;

public class SiaListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Scaled by display density in init; for example, density 2.0 gives 400 pixels and density 1.5
     * gives 300.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

    private int mMaxYOverscrollDistance;
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean clickAnimation = true;

    public SiaListView(Context context) {
        super(context);
        // super is called directly because this class overrides setOnItemClickListener so that it
        // only stores the caller's listener.
        super.setOnItemClickListener(this);
        init(context);
    }

    public SiaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(this);
        init(context);
    }

    public SiaListView(Context context, AttributeSet attrs, int defStyle) {
        // R.style.SiaListView is passed in the defStyle position in place of the caller's value.
        super(context, attrs, R.style.SiaListView);
        super.setOnItemClickListener(this);
        init(context);
    }

    public void setClickAnimation(boolean clickAnimation) {
        this.clickAnimation = clickAnimation;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Stores the listener instead of registering it, so this list stays the framework
        // listener; null stops forwarding.
        this.itemClickListener = listener;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        if (!clickAnimation) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(parent, view, pos, id);
            return;
        }
        // The listener field is read when the animation finishes, so a listener replaced or
        // cleared in the meantime is the one used, or none is.
        AnimationHelper.animateClick(view, new Runnable() {
            @Override
            public void run() {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, pos, id);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException thrown while drawing children is printed and dropped rather
        // than propagating out of the draw pass.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
        if (Utils.isHardwareKeyboard(context)) {
            // With a hardware keyboard the selector is drawn in a fixed color; otherwise it is
            // transparent.
            setSelector(new ColorDrawable(Color.parseColor("#507c7c7c")));
        } else {
            setSelector(android.R.color.transparent);
        }

        setItemsCanFocus(true);

        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * getContext()
                .getResources().getDisplayMetrics().density);

        // This is the list's only scroll listener; setting another from outside replaces it and
        // stops these events.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle and touch-scroll states post events. A fling that follows a touch
                // scroll posts nothing of its own, and the ended event arrives once the fling
                // settles to idle.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Bus.post(new SiaListViewScrollEndedEvent());
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Bus.post(new SiaListViewScrollStartedEvent());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit passed in by the framework is
        // kept.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    }

    @Override
    public void onDetachedFromWindow() {
        // The list stays registered as its own item listener, so after detach, clicks and pending
        // animation callbacks find no listener to forward to until one is set again.
        super.onDetachedFromWindow();
        // clears the forwarded item click listener
        setOnItemClickListener(null);
    }
}
