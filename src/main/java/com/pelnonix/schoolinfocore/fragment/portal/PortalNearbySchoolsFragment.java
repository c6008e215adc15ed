/*
 * Shows schools found near the user's location in one of three panels: a single-school card with
 * yes and no buttons, a list, or a no-nearby-schools message. The activity supplies results
 * through setNearbySchools before views exist, or through updateSchools after a location refresh,
 * and setupUI picks the panel from the total count. The refresh menu item hides everything, shows
 * progress and asks the activity for a location; refreshInProgress ignores repeat taps until
 * updateSchools arrives. Choosing a school from the card or the list hands it to the activity.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_portal_nearby_schools)
@OptionsMenu(R.menu.nearby_schools)
public class PortalNearbySchoolsFragment extends PortalFragmentBase {

    @ViewById(R.id.organizationHeaderImage)
    protected ImageView headerImage;

    @ViewById(R.id.nearbySchoolListView)
    protected RecyclerView nearbySchoolListView;

    @ViewById(R.id.noNearbySchoolMessage)
    protected TextView noNearbySchoolTextView;

    @ViewById(R.id.singleOrganizationContainerScrollView)
    protected ScrollView organizationContainerScrollView;

    @ViewById(R.id.organizationLogo)
    protected ImageView logoImage;

    @ViewById(R.id.organizationName)
    protected AutofitTextView organizationName;

    @ViewById(R.id.organizationAddress)
    protected AutofitTextView organizationAddress;

    @ViewById(R.id.organizationCountry)
    protected AutofitTextView organizationCountry;

    @ViewById(R.id.portalNearbyYesButton)
    protected Button yesButton;

    @ViewById(R.id.portalNearbyNoButton)
    protected Button noButton;

    @ViewById(R.id.searchByNameButton)
    protected Button searchByNameButton;

    @ViewById(R.id.isThisYourOrganizationText)
    protected TextView isThisYourOrganizationText;

    @Bean
    protected PortalAdapter portalAdapter;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * May be null until setupCurrentSchools replaces it with an empty result; written by
     * setNearbySchools and updateSchools.
     */
    private PortalAppsByDistanceResult nearbySchools;
    /**
     * Set by the refresh menu action and cleared only in updateSchools; until then further refresh
     * taps return early.
     */
    private boolean refreshInProgress;
    /**
     * The school shown on the single-school card; the yes and no buttons act on it.
     */
    private PortalAppModel selectedApp;

    /**
     * Stores the result without redrawing; it is shown when setupUI next runs, as it does in the
     * after-views hook.
     */
    public void setNearbySchools(PortalAppsByDistanceResult nearbySchools) {
        this.nearbySchools = nearbySchools;
    }

    @OptionsItem(R.id.refresh_nearby_schools_action_button)
    protected void refreshNearbySchoolsSelected() {
        if (refreshInProgress) {
            return;
        }

        refreshInProgress = true;
        // Hides all three panels so only the progress indicator shows until updateSchools redraws.
        hideAll();
        portalAppActivity.showProgress();
        portalAppActivity.requestLocation();
    }

    @Click(R.id.searchByNameButton)
    protected void onSearchByNameClick() {
        portalAppActivity.openPortalSearchFragment();
    }

    @Click(R.id.portalNearbyYesButton)
    protected void onYesClick() {
        if (selectedApp == null) {
            return;
        }

        portalAppActivity.onAppSelected(selectedApp);
    }

    @Click(R.id.portalNearbyNoButton)
    protected void onNoClick() {
        if(selectedApp != null) {
            // Asks preferences to remove this app's id as the selected nearby school, then shows
            // the list in place of the card.
            preferencesManager.removeSelectedNearbySchoolId(selectedApp.getId());
        }

        showList();
    }

    private void setupCurrentSchools() {
        // Substitutes an empty result so setupUI can read counts without a null check.
        if (nearbySchools == null) {
            nearbySchools = new PortalAppsByDistanceResult();
        }
    }

    @AfterViews
    protected void afterViewsPortalNearbySchoolsFragment() {
        // Sizes the header image from DisplayUtils before any image is loaded into it.
        headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();

        portalAdapter.setClickListener(new IClickListener<PortalAppModel>() {
            @Override
            public void onClick(PortalAppModel item) {
                portalAppActivity.onAppSelected(item);
            }
        });

        portalAdapter.setDistanceMode(true);

        nearbySchoolListView.addItemDecoration(
                new SimpleDividerItemDecoration(portalAppActivity, ContextCompat.getColor(portalAppActivity, R.color.portal_background)));

        portalAdapter.initAdapter(nearbySchoolListView);
        setupUI();
    }

    private void setupUI() {
        setupCurrentSchools();

        int totalCount = nearbySchools.getAllCount();

        // One school goes straight to the card, more than one to the list, and any other count to
        // the message. Example: a total of 3 shows the list.
        if (totalCount == 1) {
            showSingleOrganization(nearbySchools.getClosestSchools().first());
        } else if (totalCount > 1) {
            showList();
        } else {
            showNoNearbySchoolMessage();
        }
    }

    @UiThread
    public void updateSchools(PortalAppsByDistanceResult result) {
        portalAppActivity.hideProgress();
        refreshInProgress = false;
        nearbySchools = result;
        setupUI();
    }

    @UiThread
    protected void showList() {
        // Views are null before binding or after the view is destroyed; the call then changes
        // nothing.
        if (organizationContainerScrollView == null || noNearbySchoolTextView == null || nearbySchoolListView == null) {
            return;
        }

        List<PortalAppModel> items = new ArrayList<>();

        // Example: 1 school within one mile and 0 within ten sum to 1, so thirty-mile schools are
        // appended; 1 and 1 sum to 2, so they are not.
        int appsWithinOneMile = nearbySchools.getAppsWithinOneMile().size();
        int appsWithinTenMiles = nearbySchools.getAppsWithinTenMiles().size();

        // With more than one school within ten miles, schools farther away are left out
        if ((appsWithinOneMile + appsWithinTenMiles) > 1) {
            // Items keep the groups' order: one mile first, then ten, then thirty when included.
            items.addAll(nearbySchools.getAppsWithinOneMile());
            items.addAll(nearbySchools.getAppsWithinTenMiles());
        } else {
            items.addAll(nearbySchools.getAppsWithinOneMile());
            items.addAll(nearbySchools.getAppsWithinTenMiles());
            items.addAll(nearbySchools.getAppsWithinThirtyMiles());
        }

        portalAdapter.refreshItems(items);

        organizationContainerScrollView.setVisibility(View.GONE);
        noNearbySchoolTextView.setVisibility(View.GONE);
        nearbySchoolListView.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void hideAll() {
        if (organizationContainerScrollView == null || noNearbySchoolTextView == null || nearbySchoolListView == null) {
            return;
        }

        organizationContainerScrollView.setVisibility(View.GONE);
        noNearbySchoolTextView.setVisibility(View.GONE);
        nearbySchoolListView.setVisibility(View.GONE);
    }

    @UiThread
    protected void showSingleOrganization(PortalAppModel app) {
        if (organizationContainerScrollView == null || noNearbySchoolTextView == null || nearbySchoolListView == null) {
            return;
        }

        selectedApp = app;

        String logoUrl;
        String headerUrl;

        // A country of "canada" in any letter case loads the logo and header from one host and
        // every other country from the other; a null country takes the second branch.
        if (app.getCountry() != null && app.getCountry().toLowerCase().equals("canada")) {
            logoUrl = UrlUtils.getFileResourceUrl("https://www.maplecove.example", app.getLogoId());
            headerUrl = UrlUtils.getFileResourceUrl("https://www.maplecove.example", app.getHeaderId());
        } else {
            logoUrl = UrlUtils.getFileResourceUrl("https://admin.brightlane.example", app.getLogoId());
            headerUrl = UrlUtils.getFileResourceUrl("https://admin.brightlane.example", app.getHeaderId());
        }

        // The header is loaded sized to the full screen width, the logo with default sizing.
        SiaGlide.load(portalAppActivity, headerImage, headerUrl, DisplayUtils.getScreenWidth());
        SiaGlide.load(portalAppActivity, logoImage, logoUrl);

        organizationName.setText(app.getName());

        // Clears the text instead of leaving a previous school's address in the view.
        if (!StringUtils.isNullOrEmpty(app.getAddress())) {
            organizationAddress.setText(app.getAddress());
        } else {
            organizationAddress.setText("");
        }

        // Shows "City, State" when both are present, otherwise whichever one is present, else
        // nothing. Example: city "Austin" with no state shows "Austin".
        if (!StringUtils.isNullOrEmpty(app.getCity()) && !StringUtils.isNullOrEmpty(app.getState())) {
            organizationCountry.setText(String.format("%s, %s", app.getCity(), app.getState()));
        } else if (!StringUtils.isNullOrEmpty(app.getCity())) {
            organizationCountry.setText(app.getCity());
        } else if (!StringUtils.isNullOrEmpty(app.getState())) {
            organizationCountry.setText(app.getState());
        } else {
            organizationCountry.setText("");
        }

        // Inserts the app's district terminology into the is_this_your format string.
        isThisYourOrganizationText.setText(String.format(getString(R.string.is_this_your), app.getDistrictTerminology()));

        // The other two panels are hidden first so only the card is visible.
        nearbySchoolListView.setVisibility(View.GONE);
        noNearbySchoolTextView.setVisibility(View.GONE);

        organizationContainerScrollView.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void showNoNearbySchoolMessage() {
        if (organizationContainerScrollView == null || noNearbySchoolTextView == null || nearbySchoolListView == null) {
            return;
        }

        organizationContainerScrollView.setVisibility(View.GONE);
        nearbySchoolListView.setVisibility(View.GONE);
        noNearbySchoolTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title on each resume.
        portalAppActivity.setToolbarTitle(getString(R.string.nearby_schools));
    }
}
