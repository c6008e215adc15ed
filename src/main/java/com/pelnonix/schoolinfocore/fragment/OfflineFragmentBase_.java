/*
 * Concrete fragment built on OfflineFragmentBase that wires it into the AndroidAnnotations
 * runtime. onCreate injects the title argument and the service singletons. onViewCreated then
 * fires a notifier whose callback looks up every view by id and runs ContentFragmentBase's
 * after-views setup before this class's own. onDestroyView clears those references, which is why
 * the base class null-checks its views. The @UiThread methods are rerouted through
 * UiThreadExecutor, and FragmentBuilder_ creates instances with their arguments bundle.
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

public final class OfflineFragmentBase_
        extends OfflineFragmentBase
        implements HasViews, OnViewChangedListener
 {


    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that registering in init_ attaches this fragment as
        // a listener, then restores the previous notifier for other objects.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView, so lookups made then yield
        // null views.
        return (contentView_ == null ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view created by the superclass is kept; only when that is null is the list layout
        // inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references makes later bus-driven calls, such as showEmptyMessage, skip
        // the detached views instead of touching them.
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
        // The services are obtained through their getInstance_ factories with the hosting
        // activity, before super.onCreate runs.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfflineFragmentBase_.FragmentBuilder_ builder() {
        return new OfflineFragmentBase_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up every view first, so both after-views methods below run with all fields bound;
        // afterViewsContentFragmentBase runs before afterViewsOfflineFragmentBase.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The title is only overwritten when the arguments contain the key, so a missing key
            // keeps the inherited value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean isSponsorVisible) {
        // Runs the base implementation on the UI thread through UiThreadExecutor with no delay, so
        // bus handlers on any thread can call it; the three methods below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OfflineFragmentBase_.super.setSponsorVisibility(isSponsorVisible);
            }

        }, 0L);
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence query) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OfflineFragmentBase_.super.refreshAdapterFilter(query);
            }

        }, 0L);
    }

    @Override
    protected void showEmptyMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OfflineFragmentBase_.super.showEmptyMessage(message);
            }

        }, 0L);
    }

    @Override
    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OfflineFragmentBase_.super.hideEmptyMessage();
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<OfflineFragmentBase_.FragmentBuilder_, OfflineFragmentBase> {


        /**
         * Each build creates a new fragment that carries the builder's current arguments bundle.
         */
        @Override
        public OfflineFragmentBase build() {
            OfflineFragmentBase_ fragment_ = new OfflineFragmentBase_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OfflineFragmentBase_.FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG, which injectFragmentArguments_ reads back in onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }
}
