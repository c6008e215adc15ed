/*
 * Lets the user find their school organization by typing its name. Each change to the query
 * filters the organizations in the district setup activity's model off the UI thread. The UI
 * thread then shows one of three exclusive panels (a result list, a single-organization card
 * asking for confirmation, or a help view) or hides all three. A tap on a list row or a yes on the
 * card hands the chosen model back to the activity. A no flags that model and re-runs the search
 * with one character fewer, so the model is no longer shown as a card.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.LocationHelper;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_district_setup_search)
public class DistrictSetupSearchFragment extends DistrictSetupFragmentBase {

    @ViewById(R.id.districtSetupSearchViewContainer)
    protected LinearLayout searchViewContainer;

    @ViewById(R.id.districtSetupSearchView)
    protected SearchView searchView;

    @ViewById(R.id.searchNearbySchoolsButton)
    protected Button searchNearbySchoolsButton;

    @ViewById(R.id.districtSetupListView)
    protected RecyclerView portalListView;

    @ViewById(R.id.singleOrganizationContainerScrollView)
    protected ScrollView organizationContainerScrollView;

    @ViewById(R.id.organizationHeaderImage)
    protected ImageView headerImage;

    @ViewById(R.id.organizationLogo)
    protected ImageView logoImage;

    @ViewById(R.id.organizationName)
    protected AutofitTextView organizationName;

    @ViewById(R.id.organizationAddress)
    protected AutofitTextView organizationAddress;

    @ViewById(R.id.organizationCountry)
    protected AutofitTextView organizationCountry;

    @ViewById(R.id.isThisYourOrganizationText)
    protected TextView isThisYourOrganizationText;

    @ViewById(R.id.districtSetupSearchYesButton)
    protected Button yesButton;

    @ViewById(R.id.districtSetupSearchNoButton)
    protected Button noButton;

    @ViewById(R.id.districtSetupHelpView)
    protected LinearLayout helpView;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected PortalAdapter portalAdapter;

    /**
     * Set by showSingleOrganization or by a tap on a list row, and read by the yes and no buttons;
     * it stays null until one of those happens.
     */
    private PortalAppModel selectedApp;

    /**
     * Base domain for logo and header image URLs of organizations whose country is canada in any
     * letter case. Every other organization, including one with no country, uses the domain below.
     */
    private static final String SIA_CANADA_DOMAIN = "https://www.northern-portal.example";
    private static final String SIA_USA_DOMAIN = "https://admin.main-portal.example";

    @Click(R.id.searchNearbySchoolsButton)
    protected void onSearchNearbySchoolsClick() {
        this.districtSetupActivity.showSearchNearbyFragment();
    }

    @Click(R.id.districtSetupSearchYesButton)
    protected void onYesClick() {
        // Passes whatever the card last showed, since showSingleOrganization sets selectedApp
        // before it makes the card visible.
        this.districtSetupActivity.onAppSelected(this.selectedApp);
    }

    @Click(R.id.districtSetupSearchNoButton)
    protected void onNoClick() {
        // With this flag set, searchApps shows a lone match as a list row instead of the
        // confirmation card.
        if (this.selectedApp != null) {
            this.selectedApp.setNotMySchool(true);
        }

        // Dropping the last character and setting the query again fires the text listener, so
        // searchApps runs again. For example, 'Lincoln' becomes 'Lincol', and if that still
        // matches only the flagged school, it now appears in the list. An empty query is left
        // alone.
        String existingQuery = this.searchView.getQuery().toString();
        if (existingQuery.length() > 0) {
            String newQuery =  existingQuery.substring(0, existingQuery.length() - 1);
            this.searchView.setQuery(newQuery, true);
            this.searchView.requestFocusFromTouch();
        }
    }

    @Click(R.id.districtSetupTryAgainButton)
    protected void onTryAgainClick() {
        // The empty query reaches searchApps through the text listener and hides every result
        // panel.
        this.searchView.setQuery("", true);

        this.searchView.requestFocusFromTouch();
    }

    @AfterViews
    protected void afterViewsDistrictSetupSearchFragment() {
        // Button visibility reflects the permissions and enabled providers at the moment the views
        // are ready.
        this.setupSearchNearbyButton();
        this.searchNearbySchoolsButton.setBackgroundColor(this.appThemeService.getCurrentAppTheme().getNavbarColor());
        this.searchNearbySchoolsButton.setTextColor(this.appThemeService.getCurrentAppTheme().getNavbarTextColor());
        this.searchViewContainer.setBackgroundColor(this.appThemeService.getCurrentAppTheme().getNavbarColor());

        this.appThemeService.setThemeForSearchView(this.searchView);

        // Initialize the image height
        this.headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();

        // A tap on a list row skips the confirmation card and hands the row's model straight to
        // the activity.
        this.portalAdapter.setClickListener(new IClickListener<PortalAppModel>() {
            @Override
            public void onClick(PortalAppModel item) {
                DistrictSetupSearchFragment.this.selectedApp = item;

                DistrictSetupSearchFragment.this.districtSetupActivity.onAppSelected(DistrictSetupSearchFragment.this.selectedApp);
            }
        });

        this.portalAdapter.setDistanceMode(false);

        this.portalListView.addItemDecoration(new SimpleDividerItemDecoration(this.districtSetupActivity, ContextCompat.getColor(this.districtSetupActivity, R.color.portal_background)));

        this.portalAdapter.initAdapter(this.portalListView);

        // Opens the search view expanded and not iconified, so the text field is ready at once.
        this.searchView.setActivated(true);
        this.searchView.onActionViewExpanded();
        this.searchView.setFocusable(true);
        this.searchView.setIconified(false);

        // The keyboard follows the query field's focus. showSingleOrganization clears that focus,
        // which hides the keyboard while the card is shown.
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.showKeyboard(DistrictSetupSearchFragment.this.districtSetupActivity, v.findFocus());
                } else {
                    Utils.hideKeyboard(DistrictSetupSearchFragment.this.districtSetupActivity);
                }
            }
        });

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView, because all searching
                // happens on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Runs for every change, including deletions and setQuery calls, so each keystroke
                // schedules a new filtering pass.
                searchApps(newText);

                return false;
            }
        });
    }

    @UiThread
    public void setupSearchNearbyButton() {
        // The button field is null before views are bound and after they are released, so the call
        // does nothing then.
        if (this.searchNearbySchoolsButton == null) {
            return;
        }
        // Shown only when fine or coarse location permission is granted and the GPS or network
        // provider is enabled. For example, coarse granted with GPS off but network on shows the
        // button.
        if ((ActivityCompat.checkSelfPermission(this.districtSetupActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.districtSetupActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (LocationHelper.isGpsProviderEnabled(this.districtSetupActivity) || LocationHelper.isNetworkProviderEnabled(this.districtSetupActivity))) {
            this.searchNearbySchoolsButton.setVisibility(View.VISIBLE);
        } else {
            this.searchNearbySchoolsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so it is restored whenever this fragment resumes.
        this.districtSetupActivity.setTitle(this.getString(R.string.enter_school_name));
    }

    @Background
    protected void searchApps(final String newText) {
        // Null or empty text hides all panels without filtering.
        if (StringUtils.isNullOrEmpty(newText)) {
            this.hideAll();
        } else {
            List<PortalAppModel> apps = new ArrayList<>();
            // Filters the district model's full organization list with each model's own
            // matchesFilter rule.
            for (PortalAppModel app : this.districtSetupActivity.getDistrictSetupModel().getDistrictModel().getOrganizations()) {
                if (app.matchesFilter(newText)) {
                    apps.add(app);
                }
            }

            // Exactly one match takes priority over the length rule below, so even a one-letter
            // query can show the card. The card is skipped for a school the user already said no
            // to.
            if (apps.size() == 1) {
                PortalAppModel app = apps.get(0);

                if (app.isNotMySchool()) {
                    this.showList(apps);
                } else {
                    this.showSingleOrganization(app);
                }
            } else if (newText.length() > 4) {
                if (apps.size() > 0) {
                    this.showList(apps);
                    this.portalAdapter.refreshItems(apps);
                } else {
                    this.showHelpView();
                }
            } else {
                this.hideAll();
            }
        }
    }

    @UiThread
    protected void hideAll() {
        // Each panel-switching method checks all three panels for null, so a search that finishes
        // after the views are released changes nothing.
        if (this.portalListView != null && this.organizationContainerScrollView != null && this.helpView != null) {
            this.portalListView.setVisibility(View.GONE);
            this.organizationContainerScrollView.setVisibility(View.GONE);
            this.helpView.setVisibility(View.GONE);
        }
    }

    @UiThread
    protected void showList(List<PortalAppModel> apps) {
        if (this.portalListView != null && this.organizationContainerScrollView != null && this.helpView != null) {
            this.portalAdapter.refreshItems(apps);

            this.organizationContainerScrollView.setVisibility(View.GONE);
            this.helpView.setVisibility(View.GONE);
            this.portalListView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void showSingleOrganization(PortalAppModel app) {
        if (this.portalListView != null && this.organizationContainerScrollView != null && this.helpView != null) {
            // Remembered for the yes and no buttons.
            this.selectedApp = app;

            // Clearing focus fires the focus listener, which hides the keyboard so it does not
            // cover the card.
            this.searchView.clearFocus();

            String logoUrl;
            String headerUrl;
            // The country comparison ignores case, and a null country falls through to the other
            // domain.
            if (app.getCountry() != null && app.getCountry().toLowerCase().equals("canada")) {
                logoUrl = UrlUtils.getFileResourceUrl(SIA_CANADA_DOMAIN, app.getLogoId());
                headerUrl = UrlUtils.getFileResourceUrl(SIA_CANADA_DOMAIN, app.getHeaderId());
            } else {
                logoUrl = UrlUtils.getFileResourceUrl(SIA_USA_DOMAIN, app.getLogoId());
                headerUrl = UrlUtils.getFileResourceUrl(SIA_USA_DOMAIN, app.getHeaderId());
            }

            // The header is requested at full screen width; its height was fixed in
            // afterViewsDistrictSetupSearchFragment.
            SiaGlide.load(this.districtSetupActivity, this.headerImage, headerUrl, DisplayUtils.getScreenWidth());
            SiaGlide.load(this.districtSetupActivity, this.logoImage, logoUrl);

            this.organizationName.setText(app.getName());

            // A null or empty address clears the field, so text from a previously shown
            // organization does not linger.
            if (!StringUtils.isNullOrEmpty(app.getAddress())) {
                this.organizationAddress.setText(app.getAddress());
            } else {
                this.organizationAddress.setText("");
            }

            // The second line is 'City, State' when both exist, otherwise whichever one exists,
            // otherwise empty. For example, city 'Austin' with no state gives 'Austin'.
            if (!StringUtils.isNullOrEmpty(app.getCity()) && !StringUtils.isNullOrEmpty(app.getState())) {
                this.organizationCountry.setText(String.format("%s, %s", app.getCity(), app.getState()));
            } else if (!StringUtils.isNullOrEmpty(app.getCity())) {
                this.organizationCountry.setText(app.getCity());
            } else if (!StringUtils.isNullOrEmpty(app.getState())) {
                this.organizationCountry.setText(app.getState());
            } else {
                this.organizationCountry.setText("");
            }

            // The is_this_your string is filled with the organization's own term for its district.
            this.isThisYourOrganizationText.setText(String.format(this.getString(R.string.is_this_your), app.getDistrictTerminology()));

            this.portalListView.setVisibility(View.GONE);
            this.helpView.setVisibility(View.GONE);
            this.organizationContainerScrollView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void showHelpView() {
        if (this.portalListView != null && this.organizationContainerScrollView != null && this.helpView != null) {
            this.portalListView.setVisibility(View.GONE);
            this.organizationContainerScrollView.setVisibility(View.GONE);
            this.helpView.setVisibility(View.VISIBLE);
        }
    }
}
