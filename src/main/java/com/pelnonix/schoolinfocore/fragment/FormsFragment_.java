/*
 * Wires FormsFragment into the AndroidAnnotations lifecycle. onCreate reads the title argument,
 * fetches the shared services and adapter, then runs afterInjectFormsFragment; onCreateView
 * inflates the generic list layout. onViewCreated fires onViewChanged, which binds the view fields
 * and runs the three after-views hooks in order from the base classes down to this one.
 * onDestroyView drops the bound views, and four UI methods are posted to the UI thread. Instances
 * are made through builder(), which carries the title in the arguments bundle.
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
import com.pelnonix.schoolinfocore.adapter.FormListItemAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormsFragment_
        extends FormsFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's title method and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";

    /**
     * Per-instance notifier that holds this fragment's view-changed listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that registerOnViewChangedListener registers
        // with this fragment's notifier, then the previous one is restored. init_ runs before
        // super.onCreate, so injection and afterInjectFormsFragment come before the base class's
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; fragment_generic_list is inflated only when
        // it returns null, without attaching to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared after the base teardown so a fragment that outlives its
        // view, for example on the back stack, does not hold the old hierarchy.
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
        // Each service and the adapter come from getInstance_ with the activity.
        // afterInjectFormsFragment runs last because it uses formsAdapter, networkCheckerService
        // and preferencesManager.
        this.organizationManager = OrganizationManager_.getInstance_(getActivity());
        this.appThemeService = AppThemeService_.getInstance_(getActivity());
        this.networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        this.formsAdapter = FormListItemAdapter_.getInstance_(getActivity());
        this.preferencesManager = PreferencesManager_.getInstance_(getActivity());
        afterInjectFormsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires onViewChanged through the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The inherited view fields are bound before the hooks run, with the base classes first,
        // so afterViewsFormsFragment finds recyclerView already set.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsFormsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves title unchanged.
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // Posts the base implementation to the UI thread with zero delay, so the sponsor banner
        // can be changed from a call made on any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FormsFragment_.super.setSponsorVisibility(show);
            }
        }
        , 0);

    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filter) {
        // Same UI-thread posting as setSponsorVisibility, applied to the adapter filter.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FormsFragment_.super.refreshAdapterFilter(filter);
            }
        }
        , 0);

    }

    @Override
    protected void showEmptyMessage(final String message) {
        // Posted to the UI thread so the message view is only touched there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FormsFragment_.super.showEmptyMessage(message);
            }
        }
        , 0);

    }

    @Override
    protected void hideEmptyMessage() {
        // Posted to the UI thread like showEmptyMessage.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FormsFragment_.super.hideEmptyMessage();
            }
        }
        , 0);

    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FormsFragment>
    {


        @Override
        public FormsFragment build() {
            // Returns a FormsFragment_ typed as FormsFragment, with the builder's bundle as its
            // arguments. Setters such as setParentForm must be called after build and before the
            // fragment is created.
            FormsFragment_ fragment_ = new FormsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG and read back into title during onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
