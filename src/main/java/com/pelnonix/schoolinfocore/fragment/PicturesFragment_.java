/*
 * Subclasses PicturesFragment to fill in its services, title argument and view fields, and runs
 * its setup hooks at fixed points of the fragment lifecycle. onCreate points the static
 * view-change notifier at this instance's own notifier and calls init_. init_ reads the title
 * argument, fetches the service and adapter instances and calls afterInjectPicturesFragment;
 * onCreate then restores the previous notifier. Once the view exists, onViewCreated makes the
 * notifier call onViewChanged, which looks up each view by id and runs the three afterViews hooks.
 * onDestroyView clears those fields again, and four display methods are rerouted through
 * UiThreadExecutor.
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
import com.pelnonix.schoolinfocore.adapter.PictureListItemAdapter_;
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

public final class PicturesFragment_
    extends PicturesFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    /**
     * Holds only this fragment's listener, which init_ registers while this notifier is the
     * current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; it is null before that and after onDestroyView, and then
     * internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so that registerOnViewChangedListener there lands on
        // this fragment's notifier; the previous notifier is put back afterwards so other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the services and title are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it builds one; otherwise it inflates fragment_generic_list
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every reference into the destroyed view; onViewChanged binds them again when a new
        // view is created.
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
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        picturesAdapter = PictureListItemAdapter_.getInstance_(getActivity());
        afterInjectPicturesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the view exists, so internalFindViewById can find its
        // children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PicturesFragment_.FragmentBuilder_ builder() {
        return new PicturesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id missing from the layout, leaving that field null for the
        // hooks below.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        // The hooks run in this fixed order and only after every view field is bound.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsPicturesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The title keeps its previous value when there are no arguments or the key is absent.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // The empty id and zero delay hand the parent's call to the UI thread without waiting, so
        // callers on other threads can use this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PicturesFragment_.super.setSponsorVisibility(show);
            }

        }, 0L);
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // Same UI-thread handoff; the final parameter carries the filter text into the deferred
        // call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PicturesFragment_.super.refreshAdapterFilter(filterText);
            }

        }, 0L);
    }

    @Override
    protected void showEmptyMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PicturesFragment_.super.showEmptyMessage(message);
            }

        }, 0L);
    }

    @Override
    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PicturesFragment_.super.hideEmptyMessage();
            }

        }, 0L);
    }

    /**
     * Creates PicturesFragment_ instances typed as PicturesFragment; the title is the only
     * argument it can add.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PicturesFragment_.FragmentBuilder_, PicturesFragment>
    {


        @Override
        public PicturesFragment build() {
            PicturesFragment_ fragment_ = new PicturesFragment_();
            // The builder's bundle, including any title set below, becomes the fragment's
            // arguments and is read back by injectFragmentArguments_ in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PicturesFragment_.FragmentBuilder_ title(String title) {
            // Returns the builder for chaining, e.g. builder().title("Photos").build().
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
