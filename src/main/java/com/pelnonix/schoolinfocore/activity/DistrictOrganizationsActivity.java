/*
 * Hosts the screen where a user picks organizations within a district. After the layout is set, a
 * background task fetches app settings when none are cached and styles the toolbar and background.
 * It then makes sure a district model exists with saved organizations marked as selected, and
 * shows either the saved-organization list or the add screen. The annotated subclass runs
 * downloadAppSettingsForDistrict on a background thread and setupUI,
 * openDistrictOrganizationsFragment and loadingMode on the UI thread. Because of this, the UI work
 * happens in the order the background method posts it.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.AddDistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.fragment.DistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DistrictOrganizationsActivity extends SiaActivity {

    @ViewById
    protected LinearLayout addOrganizationActivityProgress;

    @ViewById(R.id.addOrgToolbar)
    protected Toolbar toolbar;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected DistrictService districtService;

    @ViewById(R.id.addOrganizationActivityContainer)
    protected LinearLayout container;

    @ViewById(R.id.addOrganizationActivityBackground)
    protected LinearLayout containerBackground;

    public boolean selectionInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When app-wide startup has not run, this screen closes and restarts StarterActivity in a
        // fresh task. Returning before setContentView means no views bind and afterViews never
        // runs.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(DistrictOrganizationsActivity.this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        setContentView(R.layout.activity_district_organizations);
    }

    @AfterViews
    protected void afterViewsDistrictOrganizationsActivity() {
        appThemeService.setThemeForLoading(addOrganizationActivityProgress);
        // The settings download starts only after the views exist, since the background chain ends
        // by touching the toolbar and container.
        downloadAppSettingsForDistrict();
    }

    @UiThread
    protected void setupUI() {
        AppTheme appTheme = organizationManager.getAppTheme();

        toolbar.setFocusable(true);

        // setBackground exists from API 16; earlier releases need the older setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        } else {
            toolbar.setBackgroundDrawable(new ColorDrawable(appTheme.getNavbarColor()));
        }
        Drawable cancelIcon = ContextCompat.getDrawable(this, R.drawable.slide_menu_icon);
        cancelIcon.setColorFilter(appTheme.getNavbarTextColor(), PorterDuff.Mode.SRC_IN);

        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        toolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setSupportActionBar(toolbar);

        appThemeService.setStatusBarColor(this);
        appThemeService.setThemeForLoading(addOrganizationActivityProgress);
        appThemeService.setAppBackground(containerBackground);

        // Reveals the container once theming is done; loadingMode sets it back to GONE.
        container.setVisibility(View.VISIBLE);
    }

    @Background
    protected void downloadAppSettingsForDistrict() {
        // Cached settings skip the network step, but the UI setup, district model check and
        // fragment choice below still run.
        if (organizationManager.getAppSettings() == null) {
            try {
                if (restService.instance() != null) {
                    Integer appId = null;
                    PortalAppModel districtApp = preferencesManager.getCurrentDistrictApp();
                    // The settings app id is the first organization flagged as primary site,
                    // otherwise the first in the list. For ids [5 (not primary), 9 (primary)] the
                    // id is 9; with no primary it is 5. No district app, or an empty organization
                    // list, leaves appId null and nothing is fetched.
                    if (districtApp != null && districtApp.isDistrict() && districtApp.getOrganizations() != null && districtApp.getOrganizations().size() > 0) {
                        for (PortalAppModel organization : districtApp.getOrganizations()) {
                            if (organization.isPrimarySite()) {
                                appId = organization.getId();
                                break;
                            }
                        }
                        if (appId == null) {
                            appId = districtApp.getOrganizations().get(0).getId();
                        }
                    }
                    if (appId != null) {
                        AppSettings settings = appSettingsService.getLatestAppSettings(appId);
                        if (settings != null) {
                            organizationManager.setAppSettings(settings);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while fetching is only printed; the method goes on with whatever
                // settings were already held.
                e.printStackTrace();
            }
        }

        // setupUI is posted to the UI thread while this thread continues into setupDistrictModel,
        // so the two can overlap. The fragment is posted only after the district model is stored.
        setupUI();

        setupDistrictModel();

        openDistrictOrganizationsFragment();
    }

    private void setupDistrictModel() {
        PortalAppModel districtModel = preferencesManager.getCurrentDistrictApp();
        // Blocks this background thread until the district service returns a setup model holding a
        // district model. The service is called again each time the answer is null, with the
        // progress indicator shown meanwhile.
        while (districtModel == null) {
            showProgress();

            DistrictSetupModel setupModel = districtService.getLatestDistrictSetupModel();
            if (setupModel != null && setupModel.getDistrictModel() != null) {
                districtModel = setupModel.getDistrictModel();
            }
        }
        hideProgress();

        // Go through saved organization list
        // Set district model selected state based on saved organization list
        List<SavedOrganization> savedModels = preferencesManager.getSavedOrganizations();
        // Only organizations whose id matches a saved organization are flagged selected; others
        // keep their existing flag, and a null organization list skips marking.
        if (districtModel.getOrganizations() != null)
        for (PortalAppModel portalAppModel : districtModel.getOrganizations()) {
            for (SavedOrganization savedOrganization : savedModels) {
                if (portalAppModel.getId() == savedOrganization.getId()) {
                    portalAppModel.setSelected(true);
                    break;
                }
            }
        }
        // Stores the model, with its selected flags, as the current district app.
        preferencesManager.setCurrentDistrictApp(districtModel);
    }

    @UiThread
    protected void openDistrictOrganizationsFragment() {
        // With at least one saved organization the list fragment opens; with none the add fragment
        // opens.
        if (preferencesManager.getSavedOrganizations().size() > 0) {
            openFragment(DistrictOrganizationsFragment_.builder().build());
        } else {
            openFragment(AddDistrictOrganizationsFragment_.builder().build());
        }
    }

    public void openFragment(Fragment fragment) {
        openFragment(fragment, false, null);
    }

    public void openFragment(Fragment fragment, boolean onBackstack, String backstackName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A root-level open clears the whole back stack first, so Back leaves the activity rather
        // than returning to an earlier fragment. A failure while popping is printed and ignored.
        if (!onBackstack && fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The tag is the fragment's simple class name, so a later lookup by that name finds the
        // current fragment of that class.
        transaction.replace(R.id.addOrganizationContainer, fragment, fragment.getClass().getSimpleName());
        if (onBackstack) {
            transaction.addToBackStack(backstackName);
        }
        // Commits even after the activity state has been saved, at the cost that this change may
        // be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @UiThread
    public void loadingMode() {
        container.setVisibility(View.GONE);
        hideStatusBar();
    }

    @Override
    protected View getProgressIndicatorView() {
        return this.addOrganizationActivityProgress;
    }
}
