/*
 * Concrete SponsorsFragment that performs the wiring its parent's annotations ask for. In onCreate
 * it assigns the services and the adapter and reads the title argument. Once the view exists, it
 * binds the list's child views and runs each class's after-views step, from the base class down,
 * which is where the first load happens. Four UI methods are handed to the main thread and
 * trackClick to a background executor. A builder creates instances with arguments, and view
 * references are dropped in onDestroyView and rebound on the next view creation.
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
import com.pelnonix.schoolinfocore.adapter.SponsorAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SponsorsFragment_
    extends SponsorsFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Argument key written by the builder's title() and read back in injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Root view of this fragment; it is null before onCreateView and after onDestroyView, and
     * every view lookup depends on it.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance, so view binding is triggered only for this fragment's own
     * view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this one while init_ registers the listener,
        // then the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when no view exists, so binding without a view leaves
        // the fields null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; otherwise the generic list layout is inflated
        // without attaching it, since the fragment manager attaches it itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view so a fragment kept on the back stack does not hold
        // destroyed views; onViewChanged rebinds them later.
        contentView_ = null;
        this.filterText = null;
        this.filterContainer = null;
        this.emptyMessageHolder = null;
        this.emptyMessage = null;
        this.recyclerView = null;
        this.refreshLayout = null;
        this.randomSponsorBannerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the services are assigned. No after-inject step runs here, so
        // the first load waits for afterViewsSponsorsFragment.
        injectFragmentArguments_();
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        sponsorAdapter = SponsorAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after the base class has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id missing from the layout leaves
        // its field null.
        filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
        emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        // After-views steps run base class first; afterViewsSponsorsFragment relies on
        // recyclerView being bound above.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsSponsorsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves title at its previous value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean status) {
        // Hands the base method to the main thread with no delay, so callers on a background
        // thread can update views; the three overrides below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SponsorsFragment_.super.setSponsorVisibility(status);
            }
        }, 0L);
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence value) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SponsorsFragment_.super.refreshAdapterFilter(value);
            }
        }, 0L);
    }

    @Override
    protected void showEmptyMessage(final String value) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SponsorsFragment_.super.showEmptyMessage(value);
            }
        }, 0L);
    }

    @Override
    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SponsorsFragment_.super.hideEmptyMessage();
            }
        }, 0L);
    }

    @Override
    protected void trackClick(final SponsorDataNode sponsor) {
        // Queues the base trackClick on the background executor with an empty id and serial and no
        // delay, so the network call stays off the main thread and the click handler returns at
        // once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SponsorsFragment_.super.trackClick(sponsor);
                } catch (Throwable e) {
                    // Any Throwable escaping the base method goes to the default uncaught
                    // exception handler rather than vanishing with the worker task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SponsorsFragment> {


        @Override
        public SponsorsFragment build() {
            // Instantiates the subclass so the wiring above runs, and attaches the builder's
            // argument bundle.
            SponsorsFragment_ fragment_ = new SponsorsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(SponsorsFragment_.TITLE_ARG, title);
            return this;
        }

    }

}
