/*
 * Shows the organizations found near the user's location during district setup. The user can pick
 * one from a list, confirm a single match, refresh the search, or switch to a search by name. The
 * result arrives through setNearbySchools before the view is built or through updateSchools after
 * a refresh. setupUI then shows exactly one of three views: the single-organization card, the
 * list, or the no-schools message. A pick from the list or a Yes on the card both go to
 * districtSetupActivity.onAppSelected. The refresh flag is set in refreshNearbySchoolsSelected and
 * cleared only in updateSchools.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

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
import com.pelnonix.schoolinfocore.service.AppThemeService;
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

@EFragment(R.layout.fragment_district_setup_nearby_schools)
@OptionsMenu(R.menu.nearby_schools)
public class DistrictSetupNearbySchoolsFragment extends DistrictSetupFragmentBase {

    @ViewById(R.id.nearbySchoolListView)
    protected RecyclerView nearbySchoolListView;
    @ViewById(R.id.portalNearbyYesButton)
    protected Button yesButton;
    @ViewById(R.id.portalNearbyNoButton)
    protected Button noButton;
    @ViewById(R.id.searchByNameButton)
    protected Button searchByNameButton;
    @ViewById(R.id.noNearbySchoolMessage)
    protected TextView noNearbySchoolTextView;
    @ViewById(R.id.organizationHeaderImage)
    protected ImageView headerImage;
    @ViewById(R.id.organizationName)
    protected AutofitTextView organizationName;
    @ViewById(R.id.organizationAddress)
    protected AutofitTextView organizationAddress;
    @ViewById(R.id.organizationCountry)
    protected AutofitTextView organizationCountry;
    @ViewById(R.id.singleOrganizationContainerScrollView)
    protected ScrollView organizationContainerScrollView;
    @ViewById(R.id.isThisYourOrganizationText)
    protected TextView isThisYourOrganizationText;
    @ViewById(R.id.organizationLogo)
    protected ImageView logoImage;

    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected PortalAdapter portalAdapter;
    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * May stay null until a result is supplied. setupCurrentSchools swaps null for an empty
     * result.
     */
    private PortalAppsByDistanceResult nearbySchools;
    /**
     * Set only by showSingleOrganization. While it is null, Yes does nothing and No skips the
     * preference update.
     */
    private PortalAppModel selectedApp;
    private boolean refreshInProgress;

    public void setNearbySchools(PortalAppsByDistanceResult nearbySchools) {
        this.nearbySchools = nearbySchools;
    }

    @OptionsItem(R.id.menu_nearby_schools_refresh)
    protected void refreshNearbySchoolsSelected() {
        // The flag makes further taps on the refresh item do nothing while a refresh is in
        // progress.
        if (refreshInProgress) return;
        refreshInProgress = true;
        // All three result views are hidden and progress is shown before the new location request,
        // so stale results are not visible during the refresh.
        hideAll();
        districtSetupActivity.showProgress();
        districtSetupActivity.requestLocation();
    }

    @Click(R.id.searchByNameButton)
    protected void onSearchByNameClick() {
        districtSetupActivity.openDistrictSearchFragment();
    }

    @Click(R.id.portalNearbyYesButton)
    protected void onYesClick() {
        if (selectedApp == null) {
            return;
        }
        districtSetupActivity.onAppSelected(selectedApp);
    }

    @Click(R.id.portalNearbyNoButton)
    protected void onNoClick() {
        if (selectedApp != null) {
            // Saying No removes this organization's id from the stored nearby selection, then
            // falls back to the list of nearby organizations.
            preferencesManager.removeSelectedNearbySchoolId(selectedApp.getId());
        }
        showList();
    }

    private void setupCurrentSchools() {
        // Ensures that setupUI and showList can read the result without a null check.
        if (nearbySchools == null) {
            nearbySchools = new PortalAppsByDistanceResult();
        }
    }

    @AfterViews
    protected void afterViewsDistrictSetupNearbySchoolsFragment() {
        searchByNameButton.setBackgroundColor(appThemeService.getCurrentAppTheme().getNavbarColor());
        searchByNameButton.setTextColor(appThemeService.getCurrentAppTheme().getNavbarTextColor());
        headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();
        // A tap in the list selects the organization immediately, with no confirmation step,
        // unlike the single-organization card.
        portalAdapter.setClickListener(new IClickListener<PortalAppModel>() {
            @Override
            public void onClick(PortalAppModel model) {
                districtSetupActivity.onAppSelected(model);
            }
        });
        portalAdapter.setDistanceMode(true);
        nearbySchoolListView.addItemDecoration(new SimpleDividerItemDecoration(districtSetupActivity, ContextCompat.getColor(districtSetupActivity, R.color.portal_background)));
        // The listener and distance mode are set before initAdapter. setupUI runs last so the
        // adapter is already attached when showList fills it.
        portalAdapter.initAdapter(nearbySchoolListView);
        setupUI();
    }

    private void setupUI() {
        setupCurrentSchools();
        int schoolCount = nearbySchools.getAllCount();

        // See if we have any schools.
        if (schoolCount == 1) {
            // Single organization. Show "Is this yours?" view.
            showSingleOrganization(nearbySchools.getClosestSchools().first());
        } else if (schoolCount > 1) {
            // Show list of nearby organizations.
            showList();
        } else {
            // Show the "No nearby organizations found." view.
            showNoNearbySchoolMessage();
        }
    }

    @UiThread
    public void updateSchools(PortalAppsByDistanceResult nearbySchools) {
        // @UiThread runs this on the main thread even when it is called from a background thread.
        // A null argument becomes an empty result in setupUI.
        districtSetupActivity.hideProgress();
        refreshInProgress = false;
        this.nearbySchools = nearbySchools;
        setupUI();
    }

    @UiThread
    protected void showList() {
        // Every show/hide method returns early when its views are unbound, for example when a
        // posted UI-thread call arrives after onDestroyView.
        if (organizationContainerScrollView == null || noNearbySchoolTextView == null || nearbySchoolListView == null) {
            return;
        }

        List<PortalAppModel> apps = new ArrayList<>();
        // Example: 1 school within one mile and 2 within ten gives 3, which is more than 1, so
        // the thirty-mile group is dropped. With 0 and 1 the sum is 1, so all three groups are
        // listed.
        if (nearbySchools.getAppsWithinOneMile().size() + nearbySchools.getAppsWithinTenMiles().size() > 1) {
            // If the one-mile and ten-mile groups hold more than one together, only show those within one and ten miles.
            apps.addAll(nearbySchools.getAppsWithinOneMile());
            apps.addAll(nearbySchools.getAppsWithinTenMiles());
        } else {
            // Otherwise show all of them.
            apps.addAll(nearbySchools.getAppsWithinOneMile());
            apps.addAll(nearbySchools.getAppsWithinTenMiles());
            apps.addAll(nearbySchools.getAppsWithinThirtyMiles());
        }
        // The adapter receives the groups in order: one mile, then ten, then thirty when included.
        portalAdapter.refreshItems(apps);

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

        // Remembers the displayed organization so that Yes and No act on it.
        selectedApp = app;

        String logoUrl;
        String headerUrl;
        // The country is compared after lowercasing, so "Canada" matches too. A null country falls
        // to the else branch. The branch only chooses which file host base builds the logo and
        // header URLs.
        if (app.getCountry() != null && app.getCountry().toLowerCase().equals("canada")) {
            logoUrl = UrlUtils.getFileResourceUrl("https://files-b.example", app.getLogoId());
            headerUrl = UrlUtils.getFileResourceUrl("https://files-b.example", app.getHeaderId());
        } else {
            logoUrl = UrlUtils.getFileResourceUrl("https://files-a.example", app.getLogoId());
            headerUrl = UrlUtils.getFileResourceUrl("https://files-a.example", app.getHeaderId());
        }

        // The header loads at screen width. The logo loads without an explicit width.
        SiaGlide.load(districtSetupActivity, headerImage, headerUrl, DisplayUtils.getScreenWidth());
        SiaGlide.load(districtSetupActivity, logoImage, logoUrl);

        organizationName.setText(app.getName());
        // A missing address is cleared explicitly, so text from a previously shown organization
        // does not remain.
        if (!StringUtils.isNullOrEmpty(app.getAddress())) {
            organizationAddress.setText(app.getAddress());
        } else {
            organizationAddress.setText("");
        }
        // Builds the location line: "City, State" when both exist, otherwise whichever one exists,
        // otherwise empty. For example, city Springfield with an empty state shows "Springfield".
        if (!StringUtils.isNullOrEmpty(app.getCity()) && !StringUtils.isNullOrEmpty(app.getState())) {
            organizationCountry.setText(String.format("%s, %s", app.getCity(), app.getState()));
        } else if (!StringUtils.isNullOrEmpty(app.getCity())) {
            organizationCountry.setText(app.getCity());
        } else if (!StringUtils.isNullOrEmpty(app.getState())) {
            organizationCountry.setText(app.getState());
        } else {
            organizationCountry.setText("");
        }
        // The is_this_your pattern is filled with the organization's own district terminology.
        isThisYourOrganizationText.setText(String.format(getString(R.string.is_this_your), app.getDistrictTerminology()));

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
        // The title is set again on every resume, so it is restored when returning to this screen.
        districtSetupActivity.setTitle(getString(R.string.nearby_schools));
    }
}
