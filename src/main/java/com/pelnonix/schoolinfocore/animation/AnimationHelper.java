/*
 * Static helpers that animate a view's height, position and click feedback on the view itself.
 * Expand grows the view's layout height from 0 to a target height and collapse shrinks it from its
 * measured height until it goes GONE; both redraw through requestLayout on every frame. Move
 * translates the view and can then shift its margins so the new position stays after the
 * animation. Each shorter overload fills in null for the missing callback and duration, and a null
 * duration means DEFAULT_DURATION.
 */
package com.pelnonix.schoolinfocore.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnonix.schoolinfocore.R;

public class AnimationHelper {
    /**
     * Duration in milliseconds, used whenever a caller passes a null duration.
     */
    private static final int DEFAULT_DURATION = 200;

    public static void expand(final View view, Integer height) {
        expand(view, height, null);
    }

    public static void expand(final View view, Integer height, final Runnable onAnimationEnd) {
        expand(view, height, onAnimationEnd, null);
    }

    /**
     * A null height means the view's natural height is measured instead of given.
     */
    public static void expand(final View view, Integer height, final Runnable onAnimationEnd, final Integer duration) {
        final int targetHeight;

        if (height == null) {
            // Measures the view at exactly the parent's current width with unbounded height, so
            // the result is the height its content wants; the parent must already be laid out, or
            // the view is measured at width 0.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            targetHeight = view.getMeasuredHeight();
        } else {
            targetHeight = height;
        }

        // The height is zeroed before the view becomes visible so that it does not show at full
        // size for a frame before the animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows in proportion to elapsed time, e.g. target 300 at interpolatedTime
                // 0.5 gives 150. The layout height is left at the target value when the animation
                // ends.
                view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        expandAnimation.setDuration(duration == null ? DEFAULT_DURATION : duration);
        expandAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });

        view.startAnimation(expandAnimation);
    }

    public static void collapse(final View view) {
        collapse(view, null);
    }

    public static void collapse(final View view, final Runnable onAnimationEnd) {
        collapse(view, onAnimationEnd, null);
    }

    public static void collapse(final View view, final Runnable onAnimationEnd, final Integer duration) {
        // Starts from the last measured height, so the view must already have been measured; for a
        // view that never was, this is 0 and the collapse has nothing to shrink.
        final int initialHeight = view.getMeasuredHeight();

        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden with GONE instead of being set to height
                // 0; a later expand zeroes the height again itself before showing the view.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // For example, an initial height of 200 at interpolatedTime 0.25 gives 200 -
                    // 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        collapseAnimation.setDuration(duration == null ? DEFAULT_DURATION : duration);
        collapseAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });

        view.startAnimation(collapseAnimation);
    }

    public static void move(final View view, final int deltaX, final int deltaY, final boolean isFillEnabled, final Runnable onAnimationEnd, final Integer duration) {
        if (view == null) return;

        // Offsets are absolute pixel deltas from the view's current position.
        TranslateAnimation moveAnimation = new TranslateAnimation(0, deltaX, 0, deltaY);
        moveAnimation.setDuration(duration == null ? DEFAULT_DURATION : duration);

        moveAnimation.setFillEnabled(true);
        moveAnimation.setFillBefore(true);
        // With fillAfter off, the view jumps back to its layout position when the translation
        // ends; the margin update below is what keeps it at the new place.
        moveAnimation.setFillAfter(false);

        moveAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When isFillEnabled is set, the delta moves into the margins, e.g. deltaX 40 and
                // deltaY -20 add 40 to leftMargin and -20 to topMargin. With any other
                // LayoutParams type the margins are unchanged and the view returns to where it
                // started.
                if (isFillEnabled && view != null) {
                    if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        parameters.topMargin += deltaY;
                        parameters.leftMargin += deltaX;
                        view.setLayoutParams(parameters);
                    } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) view.getLayoutParams();
                        parameters.topMargin += deltaY;
                        parameters.leftMargin += deltaX;
                        view.setLayoutParams(parameters);
                    } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams parameters = (FrameLayout.LayoutParams) view.getLayoutParams();
                        parameters.topMargin += deltaY;
                        parameters.leftMargin += deltaX;
                        view.setLayoutParams(parameters);
                    }

                    view.requestLayout();
                }

                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });

        view.startAnimation(moveAnimation);
    }

    public static void animateClick(View target, final Runnable onClick) {
        if (target == null) return;

        // The pinch resource must have a set as its root, or this cast fails; onClick runs only
        // after the animation ends, not when the view is pressed.
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(target.getContext(), R.anim.pinch);
        set.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (onClick == null) return;
                onClick.run();
            }
        });

        target.startAnimation(set);
    }
}
