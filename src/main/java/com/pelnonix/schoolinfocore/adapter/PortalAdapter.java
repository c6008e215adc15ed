/*
 * RecyclerView adapter that shows portal apps as portal_app_item rows. refreshItems replaces the
 * held list, ordering it by distance first when distance mode is on. Each bound row receives its
 * app, the current distance mode and the click listener. Set distance mode before refreshItems for
 * the sort to apply, because the flag is only read again when a row is bound.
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
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.viewholder.PortalAppViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class PortalAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> {
    /**
     * Adapter-owned list that is cleared and refilled on each refresh, so positions always match
     * getItemCount.
     */
    private final List<PortalAppModel> items = new ArrayList<>();
    private IClickListener<PortalAppModel> clickListener;

    /**
     * Drives both the sort in refreshItems and what each row is told to show. Changing it does not
     * re-sort or rebind existing rows until the next refresh.
     */
    private boolean distanceMode;

    public PortalAdapter() {
    }

    public void setDistanceMode(boolean distanceMode) {
        this.distanceMode = distanceMode;
    }

    @RootContext
    protected Context context;

    @UiThread
    public void refreshItems(List<PortalAppModel> apps) {
        // A null argument leaves the adapter empty after the notify below.
        items.clear();
        if (apps != null) {
            if (distanceMode) {
                // Sorts the caller's list in place before copying it, so the caller sees the new
                // order too.
                sortByDistance(apps);
            }

            items.addAll(apps);
        }

        this.notifyDataSetChanged();
    }

    private void sortByDistance(List<PortalAppModel> apps) {
        // Example: for A at distance 2, C at distance 0.5, and two apps without a distance named
        // "Zoo" and "Art", the order is C, A, Art, Zoo.
        Collections.sort(apps, new Comparator<PortalAppModel>() {
            @Override
            public int compare(PortalAppModel left, PortalAppModel right) {
                // Apps with a distance come first; apps without one are ordered by name.
                if (left.getDistance() != null && right.getDistance() != null) {
                    return left.getDistance().compareTo(right.getDistance());
                } else if (left.getDistance() != null) {
                    return -1;
                } else if (right.getDistance() != null) {
                    return 1;
                } else {
                    return left.getName().compareTo(right.getName());
                }
            }
        });
    }

    public void setClickListener(IClickListener<PortalAppModel> clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the injected context and attachToRoot false, because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.portal_app_item, parent, false);

        return new PortalAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Animation is turned off for every holder, even one that is not a PortalAppViewHolder and
        // so receives no data.
        holder.setDisableAnimation(true);
        if(holder instanceof PortalAppViewHolder) {
            PortalAppModel app = items.get(position);

            PortalAppViewHolder typedHolder = (PortalAppViewHolder) holder;
            typedHolder.bind(app, distanceMode, clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
