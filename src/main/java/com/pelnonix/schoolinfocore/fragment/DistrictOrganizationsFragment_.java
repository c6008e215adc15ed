/*
 * Subclass that puts DistrictOrganizationsFragment to work: it supplies the service instances,
 * binds the view fields and sends lifecycle and menu events to the annotated methods. During
 * onCreate it registers itself with its own notifier. When onViewCreated fires, that notifier
 * calls onViewChanged, which looks up the views and then runs the view setup. Instances come from
 * the nested builder, and onDestroyView drops every view reference until the next view is created.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter_;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictOrganizationsFragment_
    extends DistrictOrganizationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The root view kept between onCreateView and onDestroyView; internalFindViewById returns null
     * outside that window.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed globally so that the registration inside init_
        // attaches to it. The previous notifier is put back afterwards so other objects being
        // created are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The service fields are filled before the base onCreate runs, so they are ready before
        // any menu or view callback.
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
        // Fragment's default onCreateView returns null, so the layout is inflated here; container
        // is passed only for layout parameters and not attached.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields means the old view hierarchy is not held after destruction; they
        // stay null until onViewChanged runs for the next view.
        contentView_ = null;
        recyclerView = null;
        refreshLayout = null;
        randomSponsorBannerView = null;
        mainContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service is obtained from its getInstance_ factory using the host activity as
        // context, which is available because onCreate follows onAttach.
        appIconService = AppIconService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        districtOrganizationAdapter = DistrictOrganizationAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        districtOrganizationSelectorService = DistrictOrganizationSelectorService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only once the view exists, which triggers onViewChanged and thus the view setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields must be assigned before afterViewsDistrictOrganizationsFragment, which
        // uses them immediately.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
        randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
        mainContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.genericListMainContainer));
        afterViewsDistrictOrganizationsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when one of the two actions handled the item; any other id falls through to
        // the default handling.
        switch (item.getItemId()) {
            case R.id.action_add_organization:
                onAddOrganization();
                return true;
            case R.id.action_app_icon_settings:
                onAppIconSettings();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictOrganizationsFragment>
    {

        @Override
        public DistrictOrganizationsFragment build() {
            // The builder's collected arguments are attached to the new instance before it is
            // returned.
            DistrictOrganizationsFragment_ fragment_ = new DistrictOrganizationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
