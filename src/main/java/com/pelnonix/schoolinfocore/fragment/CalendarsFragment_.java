/*
 * Subclass of CalendarsFragment that fills in its services, its title argument and its view
 * references, and sends some of its calls to the main thread. onCreate installs this fragment's
 * own OnViewChangedNotifier for as long as init_ runs, so init_ registers the fragment with it,
 * reads the arguments, fetches the four services and runs the after-inject hook. onCreateView
 * keeps or inflates the root view, and onViewCreated then fires the notifier, whose onViewChanged
 * callback looks up each view through internalFindViewById and runs the after-views hooks.
 * onDestroyView clears those references again, and FragmentBuilder_ creates instances carrying a
 * title argument.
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
import com.pelnonix.schoolinfocore.adapter.CalendarAdapter_;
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

public final class CalendarsFragment_ extends CalendarsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this fragment's own so that
        // registerOnViewChangedListener in init_ binds to onViewChangedNotifier_; restoring the
        // previous one afterwards leaves any other registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the services and title are already set when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView; the cast is unchecked, so a
        // mismatched target type fails only where the result is assigned.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view returned by the parent wins; fragment_generic_list is inflated only when it
        // returns null, and attachToRoot is false because the fragment machinery adds the view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so every view reference is dropped here and filled in
        // again by the next onViewChanged.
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
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        calendarAdapter = CalendarAdapter_.getInstance_(getActivity());
        // Runs only after all four services and the title argument are in place.
        afterInjectCalendarsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews, so lookups go through
        // contentView_ set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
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
        // The three hooks run in this fixed order, after every view field above has been assigned.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsCalendarsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // title is overwritten only when the key is present; otherwise it keeps its existing
            // value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // The parent's implementation is posted to the main thread with zero delay, so background
        // code may call this; the visibility change happens after this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarsFragment_.super.setSponsorVisibility(show);
            }

        }, 0);
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // The parameter shadows the filterText view field; the posted task uses the argument,
        // captured as final.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarsFragment_.super.refreshAdapterFilter(filterText);
            }

        }, 0);
    }

    @Override
    protected void showEmptyMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarsFragment_.super.showEmptyMessage(message);
            }

        }, 0);
    }

    @Override
    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarsFragment_.super.hideEmptyMessage();
            }

        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CalendarsFragment>
    {


        @Override
        public CalendarsFragment build() {
            // The builder always creates the subclass so that the injection above takes place, and
            // it attaches the collected arguments bundle.
            CalendarsFragment_ fragment_ = new CalendarsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under TITLE_ARG, the same key injectFragmentArguments_ reads back in onCreate.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
