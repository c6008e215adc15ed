/*
 * Subclass that puts DocumentsFragment to work, following the same notifier pattern as the
 * district screen. During onCreate it reads the title argument, fills the services and runs the
 * after-injection load. After the view is created it binds every view field declared by the base
 * classes. It then runs the view setup of ContentFragmentBase, OfflineFragmentBase and
 * DocumentsFragment in that order. Four base methods are overridden so that their work is handed
 * to the main thread through UiThreadExecutor.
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
import com.pelnonix.schoolinfocore.adapter.DocumentListItemAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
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

public final class DocumentsFragment_
    extends DocumentsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's title() and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed globally while init_ registers this instance; the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the generic list layout when the base returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view field is cleared so that none outlives the destroyed view.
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
        // Arguments are read first, so title is set before any service or injection step runs.
        injectFragmentArguments_();
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
        documentsAdapter = DocumentListItemAdapter_.getInstance_(getActivity());
        // Called last in init_, after documentsAdapter is assigned, because it uses the adapter
        // immediately to set the parent node and load items.
        afterInjectDocumentsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists.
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
        // The base setups run before afterViewsDocumentsFragment, so the filter and list views
        // they prepare are ready when the adapter is set up on the RecyclerView.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsDocumentsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no title key, the title field is left unchanged.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean show) {
        // The base call is handed to UiThreadExecutor with zero delay so it runs on the main
        // thread; this method returns without waiting for it, even when called from a background
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DocumentsFragment_.super.setSponsorVisibility(show);
            }
        }, 0L);
    }

    @Override
    protected void refreshAdapterFilter(final CharSequence filterText) {
        // Same hand-off to the main thread; the filter text is captured as a final parameter for
        // use when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DocumentsFragment_.super.refreshAdapterFilter(filterText);
            }
        }, 0L);
    }

    @Override
    protected void showEmptyMessage(final String message) {
        // The message is captured so the base method shows it on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DocumentsFragment_.super.showEmptyMessage(message);
            }
        }, 0L);
    }

    @Override
    protected void hideEmptyMessage() {
        // Hiding the empty message is likewise queued to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DocumentsFragment_.super.hideEmptyMessage();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DocumentsFragment>
    {

        @Override
        public DocumentsFragment build() {
            // The arguments collected by the builder, such as the title, are attached before the
            // instance is returned.
            DocumentsFragment_ fragment_ = new DocumentsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores under the same "title" key that injectFragmentArguments_ reads in onCreate.
         */
        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
