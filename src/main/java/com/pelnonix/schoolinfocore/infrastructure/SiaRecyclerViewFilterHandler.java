/*
 * Shows or hides a search box for a filterable list adapter and passes the typed text to the
 * adapter's filter. bind stores the adapter, views and remote flag, then register decides
 * visibility and installs a query listener. Local filtering runs at once on each change. Remote
 * searches wait on a one-second Timer, which runs on a worker thread, so refreshAdapterFilter is
 * marked to run on the UI thread before it sets the filter and starts a load.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.FilterableAsyncAdapter;
import com.pelnonix.schoolinfocore.service.OrganizationManager;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class SiaRecyclerViewFilterHandler {
    @Bean
    protected OrganizationManager organizationManager;

    private View filterContainer;
    private SearchView searchView;
    private FilterableAsyncAdapter filterAdapter;

    /**
     * Holds the pending debounce task; a cancelled Timer cannot schedule again, so each remote
     * keystroke replaces it with a new one.
     */
    private Timer filterTimer = new Timer();
    /**
     * Debounce delay in milliseconds, used only for remote searches.
     */
    private final long MAX_FILTER_DELAY = 1000;
    private boolean remote;

    /**
     * Returns without binding if adapter, searchView or context is null. filterContainer is
     * not checked, but register() sets its visibility, so it must be non-null.
     */
    public void bind(Activity context, FilterableAsyncAdapter adapter, View filterContainer, SearchView searchView, boolean doNetworkSearch) {
        if (adapter == null || searchView == null || context == null) {
            return;
        }
        this.filterContainer = filterContainer;
        this.filterAdapter = adapter;
        this.searchView = searchView;
        this.remote = doNetworkSearch;

        // Called on every bind, so binding again installs a fresh listener on the given
        // searchView.
        register(context);
    }

    private void register(Activity context) {
        if (filterAdapter == null) {
            return;
        }
        // The listener captures this copy, so its choice between debounce and immediate filtering
        // is fixed at registration, while refreshAdapterFilter reads the field each time it runs.
        final boolean isRemote = remote;
        // Item count is read once, at bind time; e.g. a local adapter with 7 items hides the box,
        // while one with 10 or more items, or any remote search, shows it.
        if (filterAdapter.getItemCount() < 10 && !remote) {
            filterContainer.setVisibility(View.GONE);
        } else {
            filterContainer.setVisibility(View.VISIBLE);

            searchView.setActivated(true);
            searchView.onActionViewExpanded();
            searchView.setQueryHint(context.getString(R.string.search));
            searchView.setFocusable(true);
            searchView.setIconified(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to SearchView; filtering happens only
                    // on text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    // Drops any scheduled remote filter so only the latest text is applied.
                    if (filterTimer != null) {
                        filterTimer.cancel();
                    }

                    // Remote searches are debounced so that typing does not trigger a load per keystroke
                    if (isRemote) {
                        filterTimer = new Timer();
                        // Example: typing "a" then "b" within a second cancels the task for "a";
                        // only "b" is filtered, 1000 ms after the last keystroke, on the Timer's
                        // thread.
                        filterTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                refreshAdapterFilter(newText);
                            }
                        }, MAX_FILTER_DELAY);
                    } else {
                        // Local filtering is applied on each change with no delay.
                        refreshAdapterFilter(newText);
                    }
                    return false;
                }
            });
            searchView.clearFocus();
        }
    }

    /**
     * Sets the filter first so beginLoad, for remote searches, loads with the new query text.
     */
    @UiThread
    protected void refreshAdapterFilter(String newText) {
        if (filterAdapter != null) {
            filterAdapter.setFilter(newText);
            if (remote) {
                filterAdapter.beginLoad();
            }
        }
    }
}
