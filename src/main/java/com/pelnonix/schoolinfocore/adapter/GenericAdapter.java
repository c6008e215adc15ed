/*
 * Keeps a private copy of the cell models and binds each one to a freshly built SiaCell through
 * SiaCellViewHolder. The shared click and long-click listeners are passed into every bind. A
 * listener set after rows are bound reaches only rows bound later, because bind receives the
 * references current at that moment.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * RecyclerView adapter that shows a list handed in through setItems, one SiaCell per item.
 */
@EBean
public class GenericAdapter<T extends ISiaCellModel> extends SiaRecyclerViewAdapterBase<SiaCellViewHolder> {
    @RootContext
    protected Context context;

    /**
     * setItems never stores null here, so getItemCount and binding need no null check.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * Stays null until set; the null is passed to bind as is.
     */
    private ISiaCellClickListener siaCellClickListener;
    private ISiaCellLongClickListener siaCellLongClickListener;

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    public void setSiaCellLongClickListener(ISiaCellLongClickListener siaCellLongClickListener) {
        this.siaCellLongClickListener = siaCellLongClickListener;
    }

    /**
     * The items are copied, so later changes to the caller's list do not reach the rows. Null
     * clears the list.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        // A caller on a background thread (SavedOrganizationAdapter) notifies on the UI thread itself.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        // A position outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SiaCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is the same kind of SiaCell.
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(SiaCellViewHolder holder, int position) {
        holder.bind(items.get(position), siaCellClickListener, siaCellLongClickListener);
    }
}
