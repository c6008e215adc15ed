/*
 * Concrete SupplyListsFragment that looks up its four beans, binds the recycler and refresh views,
 * and runs handleRetailers on the UI thread. During onCreate, init_ reads the title argument,
 * fetches the beans and calls the after-inject hook before super.onCreate, while a swapped
 * notifier catches this fragment's view listener registration. Once the view exists, onViewChanged
 * binds both views and runs the base view setup before the list fragment's own.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SupplyListAdapter_;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SupplyListsFragment_ extends SupplyListsFragment implements HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier after init_ keeps this fragment's registration from
        // spilling into the notifier that was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so binding at those times
        // yields null fields.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the generic list layout when the parent returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Views are released along with the view hierarchy, so nothing holds on to them after
        // teardown.
        recyclerView = null;
        refreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        supplyListAdapter = SupplyListAdapter_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        // The preferences manager must be assigned before this call, because the after-inject hook
        // reads it to decide whether to show the info dialog.
        afterInjectSupplyListsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        afterViewsContentFragmentBase();
        afterViewsSupplyListsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void handleRetailers(final List<SupplyListAffiliate> retailers, final SupplyList supplyList) {
        // Posting the call lets onShoppingCartClicked, which runs on a background thread, deliver
        // its result on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SupplyListsFragment_.super.handleRetailers(retailers, supplyList);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SupplyListsFragment> {

        public SupplyListsFragment build() {
            SupplyListsFragment_ fragment_ = new SupplyListsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title in the argument bundle, where injectFragmentArguments_ reads it back at
         * creation.
         */
        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
