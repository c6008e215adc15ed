/*
 * Shows top-level video tour nodes in a RecyclerView and fades the first set of rows in one after
 * another. loadItems replaces the contents and refreshes every row. onCreateViewHolder starts new
 * views fully transparent while animation is on, and onBindViewHolder schedules each row's fade-in
 * and decides when to turn animation off. Clicks go to the listener given in setClickListener.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.viewholder.VideoTourRootItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class VideoTourRootViewAdapter extends SiaRecyclerViewAdapterBase<VideoTourRootItemViewHolder> {

    @RootContext
    protected Context context;

    /**
     * The adapter's own list; loadItems copies into it, so later changes to the caller's list do
     * not show until loadItems is called again.
     */
    private List<VideoTourDataNode> items = new ArrayList<>();

    private IClickListener<VideoTourDataNode> clickListener;

    private boolean disableAnimation;

    public void setClickListener(IClickListener<VideoTourDataNode> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The list must be non-null, since its elements are added with addAll.
     */
    @UiThread
    public void loadItems(List<VideoTourDataNode> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public VideoTourRootItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.video_tour_root_item_view, parent, false);
        if (!disableAnimation) {
            // only animate the first pass
            itemView.setAlpha(0.0f);
        }
        return new VideoTourRootItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoTourRootItemViewHolder holder, final int position) {
        holder.bind(items.get(position), clickListener);
        if (!disableAnimation) {
            // Each row starts fading after position times 200 ms and takes 500 ms, so position 3
            // begins at 600 ms and is fully shown at 1100 ms.
            holder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.itemView.animate().setDuration(500L).alpha(1.0f).start();
                }
            }, position * 200);

            // Animation turns off once the last position is bound, e.g. position 4 of 5 items, or
            // once the current layout pass has finished, so rows shown later by scrolling are not
            // held back. It stays off for later loadItems calls, so those rows appear at once.
            disableAnimation = position + 1 == getItemCount();
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    disableAnimation = true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
