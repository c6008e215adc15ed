/*
 * ListView counterpart of the same asynchronous loading flow. beginLoad runs in the background: it
 * may broadcast a progress-show intent, notifies the listener, and fetches items through the
 * subclass's beginLoadInternal. loadFinished runs on the main thread: it lets loadFinishedInternal
 * check the list, stores it, reports success, hides progress and calls notifyDataSetChanged.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public abstract class AsyncListAdapter<T> extends BaseAdapter {
    @Bean
    protected RestService restClient;

    @Bean
    protected OrganizationManager organizationManager;

    @RootContext
    protected Context context;

    /**
     * Replaced whole by loadFinished. It can become null if beginLoadInternal returns null, which
     * getCount treats as an empty list.
     */
    protected List<T> items = new ArrayList<T>();

    private boolean showProgress = true;
    protected String filter;
    protected AsyncAdapterListener listener;

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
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

        loadFinished(beginLoadInternal());
    }

    @UiThread
    public void loadFinished(List<T> items) {
        boolean success = false;

        try {
            // If this hook throws, the old items stay, success stays false, and the listener,
            // progress hide and refresh still run.
            loadFinishedInternal(items);
            this.items = items;
            success = true;
        } catch (Exception e) {

        }

        // notify listener
        if (listener != null) {
            // The listener always receives null as the second argument here.
            listener.loadingFinished(success, null);
        }

        if (showProgress) {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }

        notifyDataSetChanged();
    }

    protected void loadFinishedInternal(List<T> items) {

    }

    protected abstract List<T> beginLoadInternal();

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this has no null check. It relies on the list view asking only for
        // positions below getCount, which is zero while items is null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across reloads.
        return position;
    }

    public void onDestroy() {
        // Only drops the listener, so a load in progress still completes and refreshes the list.
        listener = null;
    }
}
