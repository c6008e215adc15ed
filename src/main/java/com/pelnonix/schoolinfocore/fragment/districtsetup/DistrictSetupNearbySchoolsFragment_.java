/*
 * Wires the nearby-schools setup fragment to its layout, shared service instances, buttons and
 * menu, and sends its display updates to the main thread. onCreate briefly makes this fragment's
 * notifier the current one so that init_ registers the fragment with it, and init_ fills the
 * service fields. onCreateView keeps the root view, and onViewCreated fires the notifier, which
 * runs onViewChanged to bind the views, attach the click listeners and then call the base class's
 * after-views hook. onDestroyView drops every view reference again. The display overrides each
 * queue the matching base method on the UI thread through UiThreadExecutor.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictSetupNearbySchoolsFragment_
    extends DistrictSetupNearbySchoolsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener that init_ registers during onCreate and is fired from onViewCreated,
     * so view binding happens once the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout; while it is null, view lookups return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned here is restored after super.onCreate, so only registrations made
        // in between reach this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected services are already set when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout, so every lookup yields
        // null and onViewChanged skips the button listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins; the layout is inflated only when it returns
        // null, and attachToRoot is false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_district_setup_nearby_schools, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields after the view is destroyed keeps stale widgets from being used; the
        // next onCreateView and onViewChanged bind fresh ones.
        super.onDestroyView();
        contentView_ = null;
        noNearbySchoolTextView = null;
        nearbySchoolListView = null;
        organizationContainerScrollView = null;
        headerImage = null;
        logoImage = null;
        organizationName = null;
        organizationAddress = null;
        organizationCountry = null;
        isThisYourOrganizationText = null;
        yesButton = null;
        noButton = null;
        searchByNameButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service comes from getInstance_ with the hosting activity, so getActivity() must
        // already be non-null at this point in onCreate.
        portalAdapter = PortalAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        // Without this flag the fragment is never offered onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated so that bound fields are ready for anything that
        // follows.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the widget type the layout is expected to hold; a view missing
        // from the layout leaves its field null.
        noNearbySchoolTextView = ((TextView) hasViews.internalFindViewById(R.id.noNearbySchoolMessage));
        nearbySchoolListView = ((RecyclerView) hasViews.internalFindViewById(R.id.nearbySchoolListView));
        organizationContainerScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.singleOrganizationContainerScrollView));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationHeaderImage));
        logoImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationLogo));
        organizationName = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationName));
        organizationAddress = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationAddress));
        organizationCountry = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationCountry));
        isThisYourOrganizationText = ((TextView) hasViews.internalFindViewById(R.id.isThisYourOrganizationText));
        yesButton = ((Button) hasViews.internalFindViewById(R.id.portalNearbyYesButton));
        noButton = ((Button) hasViews.internalFindViewById(R.id.portalNearbyNoButton));
        searchByNameButton = ((Button) hasViews.internalFindViewById(R.id.searchByNameButton));
        if (searchByNameButton!= null) {
            searchByNameButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DistrictSetupNearbySchoolsFragment_.this.onSearchByNameClick();
                }

            }
            );
        }
        if (yesButton!= null) {
            yesButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DistrictSetupNearbySchoolsFragment_.this.onYesClick();
                }

            }
            );
        }
        if (noButton!= null) {
            noButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DistrictSetupNearbySchoolsFragment_.this.onNoClick();
                }

            }
            );
        }
        // Called last, so the hook can rely on every field being bound and every button listener
        // being attached.
        afterViewsDistrictSetupNearbySchoolsFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super is called, so the base class sees the items from
        // R.menu.nearby_schools.
        inflater.inflate(R.menu.nearby_schools, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here and reported as consumed; any other id falls
        // through to super.
        if (item.getItemId() == R.id.refreshNearbySchools) {
            refreshNearbySchoolsSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateSchools(final PortalAppsByDistanceResult result) {
        // The base update is queued on the main thread, so callers on a background thread can pass
        // a result without touching views themselves.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The Outer.super form calls the base implementation rather than this override,
                // which would otherwise queue itself again without end.
                DistrictSetupNearbySchoolsFragment_.super.updateSchools(result);
            }

        }
        , 0);

    }

    @Override
    protected void showList() {
        // Same main-thread handoff as updateSchools, for switching to the list view.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupNearbySchoolsFragment_.super.showList();
            }

        }
        , 0);

    }

    @Override
    protected void hideAll() {
        // Same main-thread handoff, for hiding the visible sections.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupNearbySchoolsFragment_.super.hideAll();
            }

        }
        , 0);

    }

    @Override
    protected void showSingleOrganization(final PortalAppModel app) {
        // The model is captured as a final parameter so the queued task shows the same
        // organization the caller passed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupNearbySchoolsFragment_.super.showSingleOrganization(app);
            }

        }
        , 0);

    }

    @Override
    protected void showNoNearbySchoolMessage() {
        // Same main-thread handoff, for the empty-result message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupNearbySchoolsFragment_.super.showNoNearbySchoolMessage();
            }

        }
        , 0);

    }

    @SuppressWarnings({
        "unchecked"
    })
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DistrictSetupNearbySchoolsFragment>
    {


        @Override
        public DistrictSetupNearbySchoolsFragment build() {
            // Builds this subclass rather than the base class, so the fragment gets its injection
            // and view binding; args holds whatever was set on the builder.
            DistrictSetupNearbySchoolsFragment_ fragment_ = new DistrictSetupNearbySchoolsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
