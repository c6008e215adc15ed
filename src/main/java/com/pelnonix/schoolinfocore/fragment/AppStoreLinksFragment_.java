/*
 * Concrete subclass that callers create through builder(); it assigns the list fragment's beans
 * and views and runs its hooks in a fixed order. In onCreate it resolves the singleton beans,
 * reads the optional title argument and calls the injection hook, all before the base onCreate.
 * Once the view exists, onViewChanged looks up each view by id and then calls the three view
 * hooks, from the base classes down to this one. Several UI-facing base methods are overridden to
 * be posted to the UI thread, so they can be called from background work.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.AppStoreLinkAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppStoreLinksFragment_
    extends AppStoreLinksFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    /**
     * Notifier owned by this instance. This fragment registers with it in init_ and is notified
     * once the view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only while init_ and the base onCreate run, so
        // registerOnViewChangedListener attaches this fragment to its own notifier. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then give null
        // fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class returns no view, the generic list layout is inflated instead.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the destroyed view hierarchy is not held while the
        // fragment instance lives on, for example on the back stack.
        super.onDestroyView();
        contentView_ = null;
        filterText = null;
        filterContainer = null;
        emptyMessageHolder = null;
        emptyMessage = null;
        recyclerView = null;
        refreshLayout = null;
        randomSponsorBannerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Beans must be assigned before afterInjectAppStoreLinksFragment runs, because that hook
        // uses the adapter.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        appStoreLinkAdapter = AppStoreLinkAdapter_.getInstance_(getActivity());
        afterInjectAppStoreLinksFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the view fields and runs the view hooks.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppStoreLinksFragment_.FragmentBuilder_ builder() {
        return new AppStoreLinksFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        // Base hooks run first, so the subclass hook runs after the shared list setup and can rely
        // on it.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsAppStoreLinksFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                // The title is taken only when the key is present; otherwise the field keeps its
                // existing value.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AppStoreLinksFragment_.FragmentBuilder_, AppStoreLinksFragment>
    {


        @Override
        public AppStoreLinksFragment build() {
            AppStoreLinksFragment_ fragment_ = new AppStoreLinksFragment_();
            // Values travel in the arguments bundle, which Android keeps when the fragment is
            // recreated, and init_ reads them back on each onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AppStoreLinksFragment_.FragmentBuilder_ title(String title) {
            // Stored under the same key that injectFragmentArguments_ reads.
            args.putString("title", title);
            return this;
        }

    }

    protected void setSponsorVisibility(final boolean visible) {
        // Posts the base call to the UI thread with zero delay, so background callers can change
        // views.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AppStoreLinksFragment_.super.setSponsorVisibility(visible);
            }

        }
        , 0L);
    }

    protected void refreshAdapterFilter(final CharSequence textValue) {
        // Same posting as above; the filter text is captured as a final for the deferred call.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AppStoreLinksFragment_.super.refreshAdapterFilter(textValue);
            }

        }
        , 0L);
    }

    protected void showEmptyMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AppStoreLinksFragment_.super.showEmptyMessage(message);
            }

        }
        , 0L);
    }

    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AppStoreLinksFragment_.super.hideEmptyMessage();
            }

        }
        , 0L);
    }

}
