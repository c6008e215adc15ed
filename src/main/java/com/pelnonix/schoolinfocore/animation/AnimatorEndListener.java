/*
 * Makes onAnimationEnd abstract over AnimatorListenerAdapter's empty defaults, so every subclass
 * must implement it and may ignore the other callbacks.
 */
package com.pelnonix.schoolinfocore.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only care about the end of a property animation.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
