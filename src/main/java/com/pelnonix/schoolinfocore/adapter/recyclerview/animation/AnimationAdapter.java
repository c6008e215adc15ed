/*
 * Wraps another adapter and forwards view creation, binding, counts, view types, ids and lifecycle
 * callbacks to it, so the RecyclerView sees the wrapped adapter's data. Observers are registered
 * on both adapters. After each bind, subclasses supply animators through getAnimators, and these
 * play only while enableAnimation is set and the holder has not opted out.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview.animation;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

public abstract class AnimationAdapter extends RecyclerView.Adapter<SiaViewHolder> {
    private RecyclerView.Adapter<SiaViewHolder> adapter;
    /**
     * Duration in milliseconds given to every animator. It is 300 unless setDuration changes it.
     */
    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();

    /**
     * False by default, so no item animates until setEnableAnimation(true) is called.
     */
    private boolean enableAnimation;

    public void setEnableAnimation(boolean enableAnimation) {
        this.enableAnimation = enableAnimation;
    }

    public AnimationAdapter(RecyclerView.Adapter<SiaViewHolder> adapter) {
        this.adapter = adapter;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public SiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registering on the wrapped adapter too lets its notify calls reach the RecyclerView,
        // since the wrapper itself never sends notifications.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SiaViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(SiaViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(SiaViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        if(this.enableAnimation && !holder.isDisableAnimation()) {
            for (Animator anim : getAnimators(holder.itemView)) {
                // This runs after the wrapped adapter's bind, so the animators act on views
                // already filled with data, and each one gets the shared duration.
                anim.setDuration(duration).start();
                anim.setInterpolator(interpolator);
            }
        }
    }

    @Override
    public void onViewRecycled(SiaViewHolder holder) {
        adapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int i) {
        return adapter.getItemViewType(i);
    }

    public RecyclerView.Adapter<SiaViewHolder> getWrappedAdapter() {
        return adapter;
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    /**
     * Returns the animators to play on an item's view each time it is bound while animation is
     * enabled. An empty array plays nothing.
     */
    protected abstract Animator[] getAnimators(View view);
}
