/*
 * Base RecyclerView adapter that loads its items asynchronously and shows each one as a SiaCell.
 * beginLoad runs in the background: it may broadcast a progress-show intent, tells the listener
 * loading started, and calls the subclass's beginLoadInternal. loadFinished then runs on the main
 * thread: it lets loadFinishedInternal inspect the result, stores it as items, reports success,
 * hides progress and refreshes the view. The click and long-click listeners are passed to each
 * view holder when it is bound.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public abstract class AsyncAdapter<T extends ISiaCellModel> extends SiaRecyclerViewAdapterBase<SiaCellViewHolder> {
    @Bean
    protected RestService restClient;

    @Bean
    protected OrganizationManager organizationManager;

    @RootContext
    protected Context context;

    /**
     * Starts empty and is replaced whole by loadFinished. If a load returns null, items becomes
     * null, and getItemCount then reports zero.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * When true, beginLoad broadcasts a progress-show intent and loadFinished broadcasts the
     * matching hide intent.
     */
    private boolean showProgress = true;
    protected String filter;
    protected AsyncAdapterListener listener;

    private ISiaCellClickListener siaCellClickListener;
    private ISiaCellLongClickListener siaCellLongClickListener;

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    public void setSiaCellLongClickListener(ISiaCellLongClickListener siaCellLongClickListener) {
        this.siaCellLongClickListener = siaCellLongClickListener;
    }

    public void setListener(AsyncAdapterListener listener) {
        this.listener = listener;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Background
    public void beginLoad() {
        if (showProgress) {
            ProgressIntentReceiver.broadcastProgressShowIntent(context);
        }

        if (listener != null) {
            listener.loadingStarted();
        }

        // loadFinished is annotated to run on the main thread, so the list built here in the
        // background is handed over there rather than applied on this thread.
        loadFinished(beginLoadInternal());
    }

    @UiThread
    public void loadFinished(List<T> items) {
        boolean success = false;

        try {
            // Runs before the assignment. If the hook throws, items keeps the previous list and
            // success stays false, but the listener call, the progress hide and the refresh below
            // still run.
            loadFinishedInternal(items);
            this.items = items;
            success = true;
        } catch (Exception e) {

        }

        // notify listener
        if (listener != null) {
            // The second argument is null on every call made from this method.
            listener.loadingFinished(success, null);
        }

        if (showProgress) {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }

        // Refreshes the whole list after every load, including failed ones. No per-item change
        // events are sent.
        notifyDataSetChanged();
    }

    protected void loadFinishedInternal(List<T> items) {

    }

    protected abstract List<T> beginLoadInternal();

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SiaCellViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = SiaCell_.build(context);
        return new SiaCellViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SiaCellViewHolder holder, final int position) {
        // Listeners are read at bind time, so setting them later affects only cells bound
        // afterwards.
        holder.bind(items.get(position), siaCellClickListener, siaCellLongClickListener);
    }

    public void onDestroy() {
        // Only clears the listener. A load already running still finishes, updates items and
        // broadcasts the progress hide.
        listener = null;
    }
}
