/*
 * Wraps another RecyclerView adapter and supplies AnimationAdapter with each bound row's
 * animators, one ObjectAnimator on scaleX and one on scaleY.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

/**
 * Grows each bound item from half its size to its full size.
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {
    /**
     * Start scale; for example, a 200 px wide row is first drawn 100 px wide and grows back to
     * 200.
     */
    private static final float SCALE_FROM = 0.5f;

    /**
     * Takes any adapter whose holders are SiaViewHolders, whatever their subclass.
     */
    @SuppressWarnings("unchecked")
    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends SiaViewHolder> adapter) {
        super((RecyclerView.Adapter<SiaViewHolder>) adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", SCALE_FROM, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", SCALE_FROM, 1f);
        // Both axes animate over the same range, so the row keeps its proportions while it grows.
        return new Animator[]{scaleX, scaleY};
    }
}
