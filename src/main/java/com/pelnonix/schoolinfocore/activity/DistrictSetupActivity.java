/*
 * Runs the district setup screen. It decodes the district model passed in as JSON, fetches that
 * district's theme off the main thread, then colors the toolbar and shows the main fragment in a
 * single container. Fragments call back into it to open the search or nearby-schools screens, to
 * ask for a one-shot location fix, and to pick organizations. A location fix is matched against
 * the district's organizations to list nearby schools. Choosing organizations saves them to
 * preferences, marks them in the stored district model and then hands off to login or the startup
 * service. The decoded model, the theme and the last nearby result are fields shared by background
 * and UI-thread methods.
 */
package com.pelnonix.schoolinfocore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.LocationProviderChangedEvent;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupMainFragment;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupMainFragment_;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupNearbySchoolsFragment;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupNearbySchoolsFragment_;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupSearchFragment;
import com.pelnonix.schoolinfocore.fragment.districtsetup.DistrictSetupSearchFragment_;
import com.pelnonix.schoolinfocore.infrastructure.LocationProviderChangedReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.LocationHelper;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity
public class DistrictSetupActivity extends SiaActivity {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Stays null until fetchAppTheme finishes, which is why onResume checks it before reapplying
     * the override.
     */
    private AppTheme appTheme;
    /**
     * Latest match of a location fix against the district's organizations. It is written on a
     * background thread in getAppsByLocation and read by showSearchNearbyFragment, which passes
     * null if no fix has arrived yet.
     */
    private PortalAppsByDistanceResult nearbyApps;

    //checks
    private boolean locationRequestInProgress;

    //loctionService objects
    private MaterialDialog locationDialog;
    /**
     * One listener serves both the GPS and the network single-update requests. The first fix to
     * arrive removes the updates for both, so only one fix is handled per request.
     */
    private LocationListener locationListener;

    //anotation objects
    @ViewById(R.id.districtSetupToolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.districtSetupMainContainer)
    protected LinearLayout mainContainer;
    @ViewById(R.id.districtSetupProgress)
    protected LinearLayout progress;
    @ViewById(R.id.districtSetupFragmentContainer)
    protected FrameLayout fragmentContainer;
    /**
     * Decoded with the shared Gson instance in afterViewsDistrictSetupActivity.
     */
    @Extra
    protected String districtSetupModelJson;
    /**
     * When true, back from the main fragment leads to PortalAppActivity instead of doing nothing.
     */
    @Extra
    protected boolean openedFromSchoolSelection;

    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected RestService restService;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected AppIconService appIconService;
    @Bean
    protected Toaster toaster;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected StartupService startupService;

    @SystemService
    protected LocationManager locationManager;


    /**
     * Decoded from districtSetupModelJson. Its district model's organizations are the candidates
     * for the location search and the list that onAppSelected marks as selected.
     */
    private DistrictSetupModel districtSetupModel;

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public DistrictSetupModel getDistrictSetupModel() {
        return districtSetupModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If StarterActivity has not set its initialized flag, this screen closes and
        // StarterActivity is relaunched as the root of a new, cleared task. Returning before
        // setContentView keeps the layout from being inflated.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        // The status bar stays hidden until setupUI has applied the theme colors and shows it
        // again.
        hideStatusBar();
        setContentView(R.layout.activity_district_setup);
    }

    @AfterViews
    protected void afterViewsDistrictSetupActivity() {
        // The model has to be decoded before initLocationListener, because the listener and
        // getAppsByLocation read it. The district is also stored in preferences, since
        // selectOrganizationsAndStart later reads it back from there.
        districtSetupModel = GsonProvider.getGson().fromJson(districtSetupModelJson, DistrictSetupModel.class);
        preferencesManager.setCurrentDistrictApp(districtSetupModel.getDistrictModel());

        initLocationListener();
        // This call returns at once. fetchAppTheme runs in the background and calls setupUI when
        // it is done.
        fetchAppTheme();
    }

    @Background
    protected void fetchAppTheme() {
        try {
            // Runs off the main thread. Any failure is printed and the default theme is used, so
            // setupUI still runs. A null theme from the server falls back to the default
            // theme.
            appTheme = restService.instance().getAppThemeForDistrict(districtSetupModel.getDistrictModel().getId());
            if (appTheme == null) {
                appTheme = AppTheme.getDefaultTheme(null);
            }
            setupUI();
        } catch (Exception e) {
            e.printStackTrace();
            appTheme = AppTheme.getDefaultTheme(null);
            setupUI();
        }
    }

    @UiThread
    protected void setupUI() {
        // The override makes appThemeService use this district's theme while the screen is active.
        // onPause clears it and onResume puts it back.
        appThemeService.setOverrideAppTheme(appTheme);
        appThemeService.setThemeForLoading(progress);
        appThemeService.setStatusBarColor(this);
        toolbar.setFocusable(true);
        toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        toolbar.setTitleTextColor(appTheme.getNavbarTextColor());
        toolbar.setTitle(districtSetupModel.getDistrictModel().getName());
        setSupportActionBar(toolbar);
        // The fragment area uses the navbar color passed through DisplayUtils.lightenColor with a
        // factor of 0.15f.
        fragmentContainer.setBackgroundColor(DisplayUtils.lightenColor(appTheme.getNavbarColor(), 0.15f));

        showStatusBar();
        mainContainer.setVisibility(View.VISIBLE);
        // The main container only becomes visible here, after theming, so the user never sees the
        // unthemed layout.
        showMainFragment();
    }

    /**
     * This overload takes a String and runs on the UI thread. The null check covers calls made
     * before the views are bound.
     */
    @UiThread
    public void setTitle(String title) {
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(title);
    }

    private void showMainFragment() {
        DistrictSetupMainFragment districtSetupMainFragment = DistrictSetupMainFragment_.builder().build();
        openFragment(districtSetupMainFragment);
    }

    /**
     * Opens the fragment as a root screen, with no back-stack entry.
     */
    public void openFragment(Fragment fragment) {
        openFragment(fragment, false);
    }

    /**
     * With addToBackStack false, every back-stack entry is popped first, so the new fragment
     * becomes the only screen. With true, the entry is named by fragment.toString(). Fragments are
     * tagged with their simple class name. commitAllowingStateLoss lets late background callbacks
     * still swap fragments after the state has been saved.
     */
    public void openFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Forward navigation slides in from the right and out to the left. Popping uses the
        // reverse pair.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        } else {
            fragmentTransaction.disallowAddToBackStack();
        }
        fragmentTransaction.replace(R.id.districtSetupFragmentContainer, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * For each chosen organization this saves it, marks it selected in the stored district model
     * and enables its alerts. Any primary site becomes the start organization. For example, with
     * ids 12 and 30 chosen and 30 primary, it starts 30; with neither primary, it falls back to
     * the first, 12. If several are primary, the last one wins. An empty list throws
     * IndexOutOfBoundsException at that fallback.
     */
    public void selectOrganizationsAndStart(List<PortalAppModel> selectedOrganizations) {
        PortalAppModel districtModel = preferencesManager.getCurrentDistrictApp();
        int initialOrgId = Integer.MIN_VALUE;
        for (PortalAppModel model : selectedOrganizations) {
            SavedOrganization savedOrganization = new SavedOrganization();
            savedOrganization.setId(model.getId());
            savedOrganization.setName(model.getName());
            savedOrganization.setIconUrl(model.getLogoId());
            preferencesManager.addOrUpdateOrganization(savedOrganization);

            if (districtModel != null) {
                for (PortalAppModel org : districtModel.getOrganizations()) {
                    if (org.getId() == model.getId()) {
                        org.setSelected(true);
                    }
                }
            }
            preferencesManager.setMyAlertEnabled(model.getId(), true);

            if (model.isPrimarySite()) {
                initialOrgId = model.getId();
            }
        }

        if (initialOrgId == Integer.MIN_VALUE) {
            initialOrgId = selectedOrganizations.get(0).getId();
        }

        // Exactly one organization, the start one, is marked active. Every other one in the
        // district is set inactive, and the model is written back to preferences.
        if (districtModel != null) {
            for (PortalAppModel org : districtModel.getOrganizations()) {
                org.setActive(org.getId() == initialOrgId);
            }
            preferencesManager.setCurrentDistrictApp(districtModel);
        }

        // The UI is hidden while startOrganization runs, because it ends by leaving this screen
        // through login or the startup service.
        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
        startOrganization(initialOrgId);
    }

    /**
     * The login screen opens in a cleared task only if login is enabled and either the district
     * requires organization-level auth or the deployment requires login. Otherwise startupService
     * starts the organization directly.
     */
    @Background
    protected void startOrganization(int organizationId) {
        AppSettings settings = appSettingsService.getLatestAppSettings(organizationId);

        if (settings.getAuthOptions().isLoginEnabled()
                && (settings.getDistrictInfo().isRequireOrganizationLevelAuth() || deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED)) {
            startActivity(LoginActivity_.intent(this).openedFromMyProfile(false).startOrgId(organizationId).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).get());
        } else {
            startupService.start(this, organizationId);
        }
    }

    /**
     * super is never called, so the back key never closes this activity or pops its back stack. On
     * the main fragment, with openedFromSchoolSelection set, it goes to PortalAppActivity in a new
     * task. On the nearby-schools fragment it returns to search, which also clears the back stack.
     * Anywhere else back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (openedFromSchoolSelection) {
            DistrictSetupMainFragment mainFragment = getFragment(DistrictSetupMainFragment_.class);
            if (mainFragment != null && mainFragment.isVisible()) {
                startActivity(PortalAppActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).get());
                return;
            }
        }
        DistrictSetupNearbySchoolsFragment nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
        if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible()) {
            hideProgress();
            openDistrictSearchFragment();
        }
    }

    /**
     * Runs on the UI thread, so background callers such as getAppsByLocation can use it. It
     * replaces the current screen and clears the back stack.
     */
    @UiThread
    public void openDistrictSearchFragment() {
        DistrictSetupSearchFragment fragment = DistrictSetupSearchFragment_.builder().build();
        openFragment(fragment);
    }

    /**
     * When a fix arrives, both providers are stopped and the in-progress flag is cleared before
     * the fix is matched, so requestLocation can be called again. The status and provider
     * callbacks do nothing.
     */
    private void initLocationListener() {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                removeLocationUpdates();
                locationRequestInProgress = false;

                if (districtSetupModel == null || districtSetupModel.getDistrictModel().getOrganizations() == null) {
                    return;
                }
                getAppsByLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // A LocationProviderChangedReceiver is registered for location-provider change broadcasts.
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        this.registerReceiver(new LocationProviderChangedReceiver(), filter);
    }

    private void removeLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Runs off the main thread. If no school is close and no search fragment exists, it opens
     * search. Otherwise a visible nearby-schools fragment gets the new list. If that fragment is
     * not visible, the list is shown only when it holds an id the user picked before. In every
     * other case the result is just stored in nearbyApps.
     */
    @Background
    protected void getAppsByLocation(Location location) {
        if (districtSetupModel == null || districtSetupModel.getDistrictModel().getOrganizations() == null) {
            return;
        }
        nearbyApps = LocationHelper.getAppsByDistance(location, districtSetupModel.getDistrictModel().getOrganizations());

        DistrictSetupSearchFragment districtSetupSearchFragment = getFragment(DistrictSetupSearchFragment_.class);
        // If there are zero closest schools but a search fragment already exists, this falls to
        // the else branch and search stays as it is.
        if (nearbyApps.getClosestSchools().size() == 0 && districtSetupSearchFragment == null) {
            openDistrictSearchFragment();
        } else {
            DistrictSetupNearbySchoolsFragment nearbySchoolsFragment = getFragment(DistrictSetupNearbySchoolsFragment_.class);
            if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible()) {
                nearbySchoolsFragment.updateSchools(nearbyApps);
            } else if (nearbyApps.hasAnySchool(preferencesManager.getSelectedNearbySchoolIds())) {
                showNearbySchoolsFragment(nearbyApps);
            }
        }
    }

    /**
     * Opens the nearby screen on the back stack with whatever result is stored (null before the
     * first fix), then asks for a fix. When the fix arrives, getAppsByLocation finds this fragment
     * visible and calls updateSchools.
     */
    @UiThread
    public void showSearchNearbyFragment() {
        DistrictSetupNearbySchoolsFragment searchNearbyFragment = DistrictSetupNearbySchoolsFragment_.builder().build();
        searchNearbyFragment.setNearbySchools(nearbyApps);
        openFragment(searchNearbyFragment, true);
        requestLocation();
    }

    @UiThread
    protected void showNearbySchoolsFragment(PortalAppsByDistanceResult nearbyAppsResult) {
        DistrictSetupNearbySchoolsFragment searchNearbyFragment = DistrictSetupNearbySchoolsFragment_.builder().build();
        searchNearbyFragment.setNearbySchools(nearbyAppsResult);
        openFragment(searchNearbyFragment, true);
    }

    /**
     * Records a single chosen school as a nearby pick, saves it with its full model and marks it
     * selected in the field's district model, not the copy in preferences. It also stores the
     * selector titles and icon, switches the app icon, subscribes to the organization and starts
     * it. A null app is ignored.
     */
    public void onAppSelected(PortalAppModel app) {
        if (app == null) {
            return;
        }
        preferencesManager.addSelectedNearbySchoolId(app.getId());

        SavedOrganization savedOrganization = new SavedOrganization();
        savedOrganization.setId(app.getId());
        savedOrganization.setName(app.getName());
        savedOrganization.setIconUrl(app.getLogoId());
        savedOrganization.setPortalAppModel(app);
        preferencesManager.addOrUpdateOrganization(savedOrganization);

        PortalAppModel districtModel = districtSetupModel.getDistrictModel();
        for (PortalAppModel org : districtModel.getOrganizations()) {
            if (org.getId() == app.getId()) {
                org.setSelected(true);
            }
        }
        preferencesManager.setCurrentDistrictApp(districtModel);
        preferencesManager.setOrganizationSelectorTitle(app.getOrgSelectorTitle());
        preferencesManager.setOrganizationSelectorMenuTitle(app.getOrgSelectorItemTitle());
        preferencesManager.setOrganizationSelectorMenuIcon(app.getOrgSelectorItemIcon());

        // The country compares case-insensitively with "canada". A null country counts as not
        // Canadian.
        boolean canadaOrg = app.getCountry() == null ? false : app.getCountry().toLowerCase().equals("canada");
        appIconService.changeIcon(app.getId(), canadaOrg);

        subscriptionService.subscribeForOrganization(app.getId());

        startMainActivity(app.getId());
    }

    /**
     * Unlike startOrganization, the choice of login here depends only on the deployment's login
     * type, not on the organization's settings.
     */
    private void startMainActivity(int appId) {
        loadingMode();

        if (deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED) {
            startActivity(LoginActivity_.intent(this).openedFromMyProfile(false).startOrgId(appId).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).get());
        } else {
            startupService.start(this, appId);
        }
    }

    /**
     * The null check covers calls made before the views are bound.
     */
    @UiThread
    public void loadingMode() {
        if (mainContainer == null) {
            return;
        }
        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing while a request is pending. Without either location permission it asks for both
     * on Android M and later and returns. Below M it just returns. The permission result then
     * calls this method again. With both providers on, two single updates share the listener on
     * the main looper and the first fix wins. With neither on, a dialog offers the system location
     * settings, or search on cancel.
     */
    @UiThread
    public void requestLocation() {
        if (locationRequestInProgress) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
            return;
        }

        boolean isGpsEnabled = LocationHelper.isGpsProviderEnabled(this);
        boolean isNetworkEnabled = LocationHelper.isNetworkProviderEnabled(this);
        if (isGpsEnabled) {
            locationRequestInProgress = true;
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
        }
        if (isNetworkEnabled) {
            locationRequestInProgress = true;
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
        }

        if (!isGpsEnabled && !isNetworkEnabled) {
            // The dialog is built once and reused. Later calls only show it again if it is not
            // already showing.
            if (locationDialog == null) {
                locationDialog = new MaterialDialog.Builder(this).cancelable(true).title(R.string.turn_on_location_services_message).positiveText(R.string.settings).negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                locationDialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                locationDialog.dismiss();
                                openDistrictSearchFragment();
                            }
                        }).build();
                locationDialog.show();
            } else if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        }
    }

    /**
     * Only the first result, for ACCESS_FINE_LOCATION, decides the outcome. A grant retries
     * requestLocation and refreshes a visible search fragment's nearby button. A denial, or an
     * empty result when the dialog is dismissed, falls back to search.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
                DistrictSetupSearchFragment districtSetupSearchFragment = getFragment(DistrictSetupSearchFragment_.class);
                if (districtSetupSearchFragment != null && districtSetupSearchFragment.isVisible()) {
                    districtSetupSearchFragment.setupSearchNearbyButton();
                }
            } else {
                openDistrictSearchFragment();
            }
        }
    }

    /**
     * Unregisters from the bus and clears the theme override, so this district's theme is not
     * applied while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Bus.unregister(this);

        if (appThemeService != null) {
            appThemeService.setOverrideAppTheme(null);
        }
    }

    /**
     * With EventBus, registering again delivers the sticky provider event posted while paused. The
     * override is reapplied only once a theme has been fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Bus.register(this);

        if (appThemeService != null && appTheme != null) {
            appThemeService.setOverrideAppTheme(appTheme);
        }
    }

    @Override
    protected View getProgressIndicatorView() {
        return progress;
    }

    /**
     * Skips the superclass entirely, so neither view state nor fragment state goes into the
     * bundle. The lint warning is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // empty
    }

    /**
     * Runs on the main thread. When providers come on, it retries the location request and
     * refreshes a visible search fragment's nearby button. The sticky event is removed either way,
     * so it is not delivered again on the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationProviderChanged(LocationProviderChangedEvent event) {
        if (event.isEnabled()) {
            requestLocation();
            DistrictSetupSearchFragment districtSetupSearchFragment = getFragment(DistrictSetupSearchFragment_.class);
            if (districtSetupSearchFragment != null && districtSetupSearchFragment.isVisible()) {
                districtSetupSearchFragment.setupSearchNearbyButton();
            }
        }
        Bus.removeStickyEvent(LocationProviderChangedEvent.class);
    }
}
