/*
 * Base for RecyclerView adapters that are set up through initAdapter, where each shorter overload
 * calls the full one with null for what it omits. Setup hides the empty view, clears the recycled
 * pool and installs a layout manager. It then attaches a ScaleInAnimationAdapter that wraps this
 * adapter. The empty view and the ready callback are only stored here for subclasses to use.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.adapter.recyclerview.animation.AnimationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.animation.ScaleInAnimationAdapter;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

public abstract class SiaRecyclerViewAdapterBase<VH extends SiaViewHolder> extends RecyclerView.Adapter<VH> {
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected RecyclerView.LayoutManager layoutManager;
    protected Runnable onAdapterReadyCallback;
    protected AnimationAdapter animationAdapter;

    public void initAdapter(RecyclerView recyclerView) {
        initAdapter(recyclerView, null, null, null);
    }

    public void initAdapter(RecyclerView recyclerView, View emptyView) {
        initAdapter(recyclerView, null, emptyView, null);
    }

    public void initAdapter(RecyclerView recyclerView, Runnable onAdapterReady) {
        initAdapter(recyclerView, null, null, onAdapterReady);
    }

    public void initAdapter(RecyclerView recyclerView, View emptyView, Runnable onAdapterReady) {
        initAdapter(recyclerView, null, emptyView, onAdapterReady);
    }

    public void initAdapter(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View emptyView, Runnable onAdapterReady) {
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        this.recyclerView = recyclerView;
        // Clearing the pool drops view holders left over from an earlier adapter, so calling
        // initAdapter again on the same RecyclerView does not reuse them.
        this.recyclerView.getRecycledViewPool().clear();

        if(layoutManager != null) {
            this.layoutManager = layoutManager;
        } else {
            // With no layout manager passed, the default is a vertical, non-reversed list that
            // tolerates layout exceptions.
            this.layoutManager = new WorkaroundLinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        }
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.emptyView = emptyView;

        this.onAdapterReadyCallback = onAdapterReady;

        // The RecyclerView gets the wrapper, not this adapter, and the wrapper forwards item
        // count, view types and binding back to this one.
        this.animationAdapter = new ScaleInAnimationAdapter(this);
        this.recyclerView.setAdapter(this.animationAdapter);
        this.recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Item animation stays off until the first fling. Returning false leaves the fling
                // itself to the RecyclerView.
                animationAdapter.setEnableAnimation(true);
                return false;
            }
        });
    }
}
