/*
 * Subclasses LocationsFragment to wire its services, arguments and views through the
 * AndroidAnnotations runtime. onCreate injects the title argument and the service singletons, then
 * calls the afterInject hook. onCreateView keeps or inflates the layout, and onViewCreated
 * triggers onViewChanged, which binds the view fields and runs three after-views hooks. Four
 * view-updating methods are routed onto the UI thread. onDestroyView drops every view reference,
 * and FragmentBuilder_ packs the title into the fragment's arguments.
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
import com.pelnonix.schoolinfocore.adapter.LocationAdapter_;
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

public final class LocationsFragment_
    extends LocationsFragment
    implements HasViews, OnViewChangedListener
{

    public static final String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that init_ registers this fragment with its own
        // notifier; restoring the previous one afterwards leaves any outer registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins; only a null result falls back to the generic
        // list layout, inflated with attachToRoot false so the fragment manager does the
        // attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs while the fields still point at the old views; clearing them
        // afterwards stops the fragment from holding a destroyed view hierarchy.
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

    /**
     * Order matters: the listener must be registered before the views exist, and
     * afterInjectLocationsFragment runs last so it sees the title and all four services already
     * set.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        locationAdapter = LocationAdapter_.getInstance_(getActivity());
        afterInjectLocationsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding is deferred to this point because onViewChanged needs the inflated view that
        // internalFindViewById searches.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocationsFragment_.FragmentBuilder_ builder() {
        return new LocationsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields a null field. The hooks run in a fixed order,
        // content base first, then offline base, then the locations-specific setup.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsLocationsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no title key, title keeps its prior value. For example,
        // builder().title("Campus").build() leads here to title "Campus".
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // The base implementation is handed to UiThreadExecutor with zero delay, so callers on
        // background threads can still trigger this view change safely.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationsFragment_.super.setSponsorVisibility(show);
            }

        }
        , 0);
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // Same UI-thread routing as setSponsorVisibility, with the filter text captured in the
        // final parameter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationsFragment_.super.refreshAdapterFilter(filterText);
            }

        }
        , 0);
    }

    @Override
    protected void showEmptyMessage(final String message) {
        // The message is captured and shown later through the base method on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationsFragment_.super.showEmptyMessage(message);
            }

        }
        , 0);
    }

    @Override
    protected void hideEmptyMessage() {
        // Routed to the UI thread like the other view-changing overrides.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LocationsFragment_.super.hideEmptyMessage();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocationsFragment_.FragmentBuilder_, LocationsFragment>
    {


        @Override
        public LocationsFragment build() {
            // The builder always instantiates this subclass, even though the declared return type
            // is the base class, so the injection above takes place.
            LocationsFragment_ fragment_ = new LocationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LocationsFragment_.FragmentBuilder_ title(String title) {
            // The title is stored under TITLE_ARG, which injectFragmentArguments_ reads back
            // during onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
