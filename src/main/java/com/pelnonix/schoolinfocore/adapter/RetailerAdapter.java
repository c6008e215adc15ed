/*
 * RecyclerView adapter that lists supply-list retailers. loadRetailers copies a list into the
 * adapter on the main thread. Each row is a retailer_view inflated with the root context and bound
 * to the retailer at its position plus the click listener. The listener is read when a row is
 * bound, so set it before rows appear.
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
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.viewholder.RetailerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class RetailerAdapter extends SiaRecyclerViewAdapterBase<RetailerViewHolder> {
    /**
     * Adapter-owned copy; its contents are replaced rather than the reference, so getItemCount and
     * onBindViewHolder read the same list.
     */
    private List<SupplyListAffiliate> retailers = new ArrayList<>();
    private IClickListener<SupplyListAffiliate> clickListener;

    public void setClickListener(IClickListener<SupplyListAffiliate> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    @NonNull
    public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.retailer_view, parent, false);
        return new RetailerViewHolder(view);
    }

    @RootContext
    protected Context context;

    @UiThread
    public void loadRetailers(List<SupplyListAffiliate> retailers) {
        // Cleared and then copied, so the list ends up equal to the argument. A null argument
        // throws from addAll after the list has already been cleared.
        this.retailers.clear();
        this.retailers.addAll(retailers);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RetailerViewHolder holder, int position) {
        // position ranges from 0 to getItemCount() - 1 over the list from the last loadRetailers.
        SupplyListAffiliate retailer = retailers.get(position);
        holder.bind(retailer, clickListener);
    }

    @Override
    public int getItemCount() {
        return retailers.size();
    }
}
