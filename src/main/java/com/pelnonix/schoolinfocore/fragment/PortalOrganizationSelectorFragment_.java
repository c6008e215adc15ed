/*
 * Subclasses PortalOrganizationSelectorFragment to supply its service instances and view fields,
 * and calls its setup hooks at fixed lifecycle points. onCreate installs this instance's
 * view-change notifier and runs init_, which registers with it, fetches eleven service instances
 * and calls afterInjectPortalOrganizationSelectorFragment; onCreate then restores the previous
 * notifier. onViewCreated makes the notifier call onViewChanged, which looks up five views by id
 * and then runs afterViewsPortalOrganizationSelectorFragment. onDestroyView clears those view
 * fields. The nested builder creates instances with its argument bundle but adds no arguments of
 * its own.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalOrganizationSelectorListItemAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler_;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalOrganizationSelectorFragment_
    extends PortalOrganizationSelectorFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be the current one while init_ registers the listener; restoring the
        // previous one afterwards keeps other components' listeners apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the services exist first. The parent's ids must already be
        // set by then, because the afterInject hook passes them to the adapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has run, and again after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_generic_list when the parent builds no view, without
            // attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references into the destroyed view; onViewChanged binds them again for the
        // next view.
        contentView_ = null;
        refreshLayout = null;
        recyclerView = null;
        genericListViewFilterContainer = null;
        genericListViewFilter = null;
        container = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        // The adapter must be assigned before the afterInject hook below, which calls setListener
        // and beginLoad on it.
        adapter = PortalOrganizationSelectorListItemAdapter_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        subscriptionService = SubscriptionService_.getInstance_(getActivity());
        filterHandler = SiaRecyclerViewFilterHandler_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        startupService = StartupService_.getInstance_(getActivity());
        // Runs last, after every service field has been assigned.
        afterInjectPortalOrganizationSelectorFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the view exists, so the lookups in onViewChanged can find it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PortalOrganizationSelectorFragment_.FragmentBuilder_ builder() {
        return new PortalOrganizationSelectorFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        genericListViewFilterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
        genericListViewFilter = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
        // All five fields are bound before the afterViews hook, which uses refreshLayout,
        // container, recyclerView and both filter views.
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.genericListMainContainer));
        afterViewsPortalOrganizationSelectorFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PortalOrganizationSelectorFragment_.FragmentBuilder_, PortalOrganizationSelectorFragment>
    {


        @Override
        public PortalOrganizationSelectorFragment build() {
            PortalOrganizationSelectorFragment_ fragment_ = new PortalOrganizationSelectorFragment_();
            // The fragment gets the builder's bundle; callers set the type and ids with setters
            // afterwards, not through arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
