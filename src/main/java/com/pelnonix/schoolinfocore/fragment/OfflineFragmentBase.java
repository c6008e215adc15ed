/*
 * Shows a themed list screen with an optional search filter, an empty-state message panel and a
 * sponsor banner, and reacts to content, no-content and keyboard events on the event bus. After
 * the views are bound, the theme is applied, a divider is added when the theme has one, and
 * pull-to-refresh is turned off. enableFilter links the SearchView's text changes to the adapter's
 * filter, and records in isFilterEnabled whether the filter box should reappear when
 * hideEmptyMessage restores the list. The bus is registered in onAttach and unregistered in
 * onDestroy, so the handlers only fire between those two calls.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SiaCellAdapter;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.GotContentEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.NoContentEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_generic_list)
public class OfflineFragmentBase extends ContentFragmentBase {

    /**
     * Final and false, so the check in afterViewsOfflineFragmentBase always disables the
     * SwipeRefreshLayout.
     */
    private final boolean pullToRefreshEnabled = false;
    @ViewById(R.id.emptyMessageHolder)
    protected SiaShadowLayout emptyMessageHolder;
    @ViewById(R.id.emptyMessage)
    protected TextView emptyMessage;
    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView randomSponsorBannerView;
    @ViewById(R.id.genericListViewFilterContainer)
    protected SiaShadowLayout filterContainer;
    @ViewById(R.id.genericListViewFilter)
    protected SearchView filterText;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    private SiaCellAdapter filterAdapter;
    /**
     * Set to true only by enableFilter once the filter is shown; hideEmptyMessage reads it so it
     * does not reveal a filter box that was never set up.
     */
    private boolean isFilterEnabled;

    @AfterViews
    protected void afterViewsOfflineFragmentBase() {
        appThemeService.setTheme(filterContainer);

        // The divider decoration is added only when the theme supplies a separator color;
        // otherwise rows have no divider.
        if (organizationManager.getAppTheme().getListSeparatorColor() != null) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mainActivity, organizationManager.getAppTheme().getListSeparatorColor()));
        }
        appThemeService.setThemeForSearchView(filterText);

        recyclerView.requestFocus();

        if (!pullToRefreshEnabled) {
            refreshLayout.setEnabled(false);
        }
    }

    @UiThread
    protected void setSponsorVisibility(boolean isSponsorVisible) {
        // Does nothing when the banner view is missing or the fragment is paused. A banner with no
        // sponsor stays hidden even when isSponsorVisible is true.
        if (randomSponsorBannerView != null && !paused) {
            Sponsor sponsor = randomSponsorBannerView.getSponsor();
            if (sponsor == null) {
                randomSponsorBannerView.setVisibility(View.GONE);
            } else {
                randomSponsorBannerView.setVisibility(isSponsorVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void enableFilter(SiaCellAdapter adapter) {
        enableFilter(adapter, false);
    }

    /**
     * Shows the filter only when force is true or the adapter holds at least 10 items. For
     * example, 9 items without force skips the filter and just moves focus to the list, while 10
     * items show it.
     */
    protected void enableFilter(SiaCellAdapter filterAdapter, boolean force) {
        // Returns early when the filter views are null, as they are after onDestroyView clears
        // them.
        if (filterContainer == null || filterText == null) {
            return;
        }

        // The adapter is stored even when the item threshold stops the filter from showing, so
        // refreshAdapterFilter still targets the latest adapter.
        this.filterAdapter = filterAdapter;
        if (!force && (filterAdapter == null || filterAdapter.countAllItems() < 10)) {
            Utils.setFocusDelayed(recyclerView);
            return;
        }

        this.isFilterEnabled = true;
        filterContainer.setVisibility(View.VISIBLE);

        filterText.setActivated(true);
        filterText.onActionViewExpanded();
        filterText.setQueryHint(getString(R.string.search));
        filterText.setFocusable(true);
        filterText.setIconified(false);

        // Every text change refilters the adapter. Returning false from both callbacks leaves the
        // SearchView's default handling in place.
        filterText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                refreshAdapterFilter(newText);
                return false;
            }
        });

        // Leaves the search box expanded but without focus, after the expand calls above.
        filterText.clearFocus();
    }

    @UiThread
    protected void refreshAdapterFilter(CharSequence query) {
        // Filtering is skipped while paused, so a text change made then is not applied until the
        // next change.
        if (paused) {
            return;
        }
        if (filterAdapter != null) {
            filterAdapter.getFilter().filter(query);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration here is paired with unregistering in onDestroy; moving one without the
        // other would leave the fragment subscribed after it is destroyed, or missing events.
        Bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bus.unregister(this);
    }

    @Subscribe
    public void onNoContent(NoContentEvent event) {
        showEmptyMessage(event.getMessage());
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    @Subscribe
    public void onGotContent(GotContentEvent event) {
        hideEmptyMessage();
    }

    @Subscribe
    public void onKeyboardVisibilityChanged(KeyboardVisibilityChangedEvent event) {
        // Hides the sponsor banner while the keyboard is visible and shows it again once the
        // keyboard is gone.
        setSponsorVisibility(!event.isVisible());
    }

    @UiThread
    protected void showEmptyMessage(String message) {
        // Every view is null-checked because these calls can arrive from the bus after the views
        // have been cleared.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (filterContainer != null) {
            filterContainer.setVisibility(View.GONE);
        }
        if (emptyMessage != null && emptyMessageHolder != null) {
            emptyMessage.setText(message);
            appThemeService.setTheme(emptyMessageHolder);
            emptyMessageHolder.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void hideEmptyMessage() {
        // Brings the filter box back only if enableFilter actually enabled it.
        if (emptyMessageHolder != null) {
            emptyMessageHolder.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (filterContainer != null && isFilterEnabled) {
            filterContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both handlers are empty main-thread subscriptions; a subclass that overrides them supplies
     * the behavior.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshed(ContentRefreshCompletedEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {

    }
}
