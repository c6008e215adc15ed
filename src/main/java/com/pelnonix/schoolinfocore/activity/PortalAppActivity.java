package com.pelnonix.schoolinfocore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import com.pelnonix.schoolinfocore.fragment.portal.PortalNearbySchoolsFragment;
import com.pelnonix.schoolinfocore.fragment.portal.PortalNearbySchoolsFragment_;
import com.pelnonix.schoolinfocore.fragment.portal.PortalSearchFragment;
import com.pelnonix.schoolinfocore.fragment.portal.PortalSearchFragment_;
import com.pelnonix.schoolinfocore.infrastructure.LocationProviderChangedReceiver;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalRootModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.ExternalSchoolService;
import com.pelnonix.schoolinfocore.service.PortalDataService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.LocationHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for picking a school from the portal.
 */
@EActivity
public class PortalAppActivity extends SiaActivity {

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * The same dark color is used for the toolbar and, in setupToolbar, the status bar.
     */
    private static final int TOOLBAR_COLOR = Color.parseColor("#1A1A1A");

    @ViewById(R.id.portalAppMainContainer)
    protected LinearLayout mainContainer;
    @ViewById(R.id.portalAppProgress)
    protected LinearLayout progress;
    @ViewById(R.id.portalAppFragmentContainer)
    protected FrameLayout fragmentContainer;
    @ViewById(R.id.portalAppToolbar)
    protected Toolbar toolbar;

    @Bean
    protected RestService restService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected AppIconService appIconService;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected StartupService startupService;
    @Bean
    protected PortalDataService portalDataService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected ExternalSchoolService externalSchoolService;
    @Bean
    protected Toaster toaster;
    @Bean
    protected AppThemeService appThemeService;

    @SystemService
    protected LocationManager locationManager;

    private PortalRootModel rootModel;
    private PortalAppsByDistanceResult nearbyApps;

    private LocationListener locationListener;
    private boolean locationRequestInProgress;

    private MaterialDialog locationDialog;

    /**
     * Override activity lifecycle so we can start the startup activity to the initial screen if needed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without initialized startup state this screen cannot run. It finishes and restarts the
        // starter in a cleared task, so Back cannot return here. setContentView is skipped, so
        // views stay unbound.
        if (!StarterActivity.initialized) {
            finish();

            Intent intent = StarterActivity_.intent(this).get();
            // CLEAR_TASK removes this activity's task, so the starter becomes the only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        hideStatusBar();
        setContentView(R.layout.activity_portal_app);
    }

    /**
     * Override this to make sure the state of the activity is not saved.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Set the default base URL used for the INFO API.
     */
    @AfterInject
    protected void afterInjectPortalAppActivity() {
        // The portal base URL is set before the root model fetch is queued. A district choice for
        // Canada may switch it later.
        restService.setupInstance("https://admin.portal-service.example");
        fetchRootModel();
        externalSchoolService.prepare();

        // fetchRootModel runs in the background and reaches requestLocation through a UI-thread
        // post. That post cannot run until this main-thread callback returns, so the listener
        // already exists by then.
        initLocationListener();
    }

    @AfterViews
    protected void afterViewsPortalAppActivity() {
        showStatusBar();

        toolbar.setBackgroundColor(TOOLBAR_COLOR);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        fragmentContainer.setBackgroundColor(Color.parseColor("#E6E6E6"));
    }

    @UiThread
    public void openPortalSearchFragment() {
        setupToolbar();
        // Not added to the back stack, so this replaces the whole back stack with the search screen.
        final PortalSearchFragment fragment = PortalSearchFragment_.builder().build();
        openFragment(fragment);
    }

    private void initLocationListener() {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Both GPS and network may each have a single update pending on this listener.
                // Removing it after the first fix cancels the other, so only the earliest fix is
                // used.
                removeLocationUpdates();

                // Cleared here so that requestLocation can start a new request. Back on the nearby
                // list clears it too.
                locationRequestInProgress = false;

                // If the root model is not loaded yet, the fix is dropped. The request after the
                // background fetch supplies a new one.
                if (rootModel == null || rootModel.getApps() == null) {
                    // The root model hasn't been fetched yet.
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

        registerReceiver(new LocationProviderChangedReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void removeLocationUpdates() {
        if (locationManager == null || locationListener == null) {
            return;
        }

        locationManager.removeUpdates(locationListener);
    }

    @Background
    protected void getAppsByLocation(Location location) {
        if (rootModel == null || rootModel.getApps() == null) {
            return;
        }

        // This runs on a background thread. The nearbyApps field it sets is later read on the UI
        // thread by showNearbySchoolsFragment().
        nearbyApps = LocationHelper.getAppsByDistance(location, rootModel.getApps());
        final PortalSearchFragment searchFragment = getFragment(PortalSearchFragment_.class);

        // Order matters here. With no closest schools and no open search screen, search opens.
        // Otherwise a visible nearby list is updated in place. Failing that, the nearby screen
        // opens if any previously chosen school is close. Otherwise search opens if it is not
        // already open.
        if (nearbyApps.getClosestSchools().size() == 0 && searchFragment == null) {
            // If we didn't detect any schools nearby then go to the search fragment by default.
            openPortalSearchFragment();
        } else {
            final PortalNearbySchoolsFragment nearbySchoolsFragment = getFragment(PortalNearbySchoolsFragment_.class);

            if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible()) {
                // Nearby schools fragment is visible so just update it with the new apps.
                nearbySchoolsFragment.updateSchools(nearbyApps);
            } else if (nearbyApps.hasAnySchool(preferencesManager.getSelectedNearbySchoolIds())) {
                // There was at least a school nearby that we had selected before so show the Nearby Schools screen.
                showNearbySchoolsFragment(nearbyApps);
            } else if (searchFragment == null) {
                // There was no search fragment open so open it.
                openPortalSearchFragment();
            }
        }
    }

    @UiThread
    protected void setupToolbar() {
        // Views are null when onCreate redirected before setContentView.
        if (mainContainer == null) {
            // Views are not available.
            return;
        }

        appThemeService.setStatusBarColor(this, TOOLBAR_COLOR);
        mainContainer.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void showNearbySchoolsFragment() {
        setupToolbar();

        final PortalNearbySchoolsFragment fragment = PortalNearbySchoolsFragment_.builder().build();
        fragment.setNearbySchools(nearbyApps);

        // This screen is put on the back stack, so Back returns to the screen underneath.
        openFragment(fragment, true);

        // Request the location again to refresh the nearby schools list.
        requestLocation();
    }

    @UiThread
    protected void showNearbySchoolsFragment(PortalAppsByDistanceResult nearbySchools) {
        setupToolbar();

        final PortalNearbySchoolsFragment fragment = PortalNearbySchoolsFragment_.builder().build();
        fragment.setNearbySchools(nearbySchools);

        // Unlike the overload above, no new location is requested here.
        openFragment(fragment, true);
    }
    /**
     * Occurs when an app was selected from the portal site.
     */
    public void onAppSelected(PortalAppModel app) {
        if (app == null) {
            return;
        }

        // Notify our preferences that this app was chosen
        preferencesManager.addSelectedNearbySchoolId(app.getId());

        if (app.isOpenInEdConnect()) {
            // A missing country counts as not Canada. The comparison ignores case.
            boolean isCanada = app.getCountry() != null && app.getCountry().toLowerCase().equals("canada");

            SavedOrganization savedOrganization = new SavedOrganization();
            savedOrganization.setId(app.getId());
            savedOrganization.setName(app.getName());
            savedOrganization.setIconUrl(app.getLogoId());
            savedOrganization.setPortalAppModel(app);

            if (isCanada) {
                savedOrganization.setAlternateBaseUrl("https://www.regional-service.example");

                // The shared REST base URL is switched before the organization is saved and
                // startup begins, so later requests use the regional host.
                if (!RestService.CURRENT_BASE_URL.equals("https://www.regional-service.example")) {
                    // If we're not pointing at Canada then switch ASAP.
                    restService.setupInstance("https://www.regional-service.example");
                }
            }

            // Save the organization, including its alternate base URL if any.
            preferencesManager.addOrUpdateOrganization(savedOrganization);

            // Check if this PortalApp is a district.
            if (app.isDistrict()) {
                // Show the district setup.
                app.setSelected(true);

                // Store the district defaults.
                preferencesManager.setCurrentDistrictApp(app);
                preferencesManager.setOrganizationSelectorTitle(app.getOrgSelectorTitle());
                preferencesManager.setOrganizationSelectorMenuTitle(app.getOrgSelectorItemTitle());
                preferencesManager.setOrganizationSelectorMenuIcon(app.getOrgSelectorItemIcon());

                startDistrictSetup(app);
            } else {
                // Open a standard portal app.
                appIconService.changeIcon(app.getId(), isCanada);
                // The subscription is made before startup so it applies to the organization being
                // opened.
                subscriptionService.subscribeForOrganization(app.getId());
                startMainActivity(app.getId());
            }
        } else if (StringUtils.isNullOrEmpty(app.getAndroidLink())) {
            // The app has neither an in-app target nor an Android link.
            toaster.showToast(R.string.coming_soon);
        } else {
            // Open the app's Android link in the browser.
            Utils.openUrlInBrowser(this, app.getAndroidLink());
        }
    }

    private void startDistrictSetup(PortalAppModel app) {
        final DistrictSetupModel districtSetupModel = new DistrictSetupModel();
        districtSetupModel.setDistrictModel(app);
        // District setup from here offers quick setup but not location-based search.
        districtSetupModel.setEnableQuickSetup(true);
        districtSetupModel.setEnableLocationBasedSearch(false);

        final String districtJson = GsonProvider.getGson().toJson(districtSetupModel);

        Intent intent = DistrictSetupActivity_.intent(this)
                .districtSetupModelJson(districtJson)
                .openedFromSchoolSelection(true)
                .get();
        // CLEAR_TOP reuses an existing district setup instance if one is in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startMainActivity(int organizationId) {
        // The portal UI is hidden first, so nothing can be picked while startup runs.
        loadingMode();

        startupService.start(this, organizationId);
    }
    /**
     * Handles the result of the location permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Only the first result, fine location, is checked. An empty array from a cancelled
                // request counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted, go ahead and request location updates.
                    requestLocation();

                    final PortalSearchFragment searchFragment = getFragment(PortalSearchFragment_.class);

                    if (searchFragment != null && searchFragment.isVisible()) {
                        searchFragment.setupSearchNearbyButton();
                    }
                } else {
                    // Permission was denied so open to the portal screen without any defaults.
                    openPortalSearchFragment();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        PortalNearbySchoolsFragment nearbySchoolsFragment = getFragment(PortalNearbySchoolsFragment_.class);

        if (nearbySchoolsFragment != null && nearbySchoolsFragment.isVisible()) {
            // Leaving the nearby list stops any pending location update for it.
            removeLocationUpdates();
            locationRequestInProgress = false;
        }

        // Any progress indicator is hidden before the back navigation is handled.
        hideProgress();
        super.onBackPressed();
    }

    /**
     * Starts requesting location updates in an attempt to detect the user's current location.
     */
    @UiThread
    public void requestLocation() {
        // Prevents stacking duplicate single-update requests while one is still pending.
        if (locationRequestInProgress) {
            return;
        }

        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // Below Android M permissions are granted at install, so there is nothing to ask for.
            // The method simply returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }

            return;
        }

        boolean isGpsEnabled = LocationHelper.isGpsProviderEnabled(this);
        boolean isNetworkEnabled = LocationHelper.isNetworkProviderEnabled(this);

        // Both enabled providers are asked, and the first fix to arrive wins; see
        // onLocationChanged.
        if (isGpsEnabled) {
            locationRequestInProgress = true;
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
        }

        if (isNetworkEnabled) {
            locationRequestInProgress = true;
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
        }

        // The dialog is built once and reused. It is shown again only when it is not already on
        // screen.
        if (!isGpsEnabled && !isNetworkEnabled) {
            // If no providers are enabled then ask the user to enable location services.
            if (locationDialog == null) {
                locationDialog = new MaterialDialog.Builder(this)
                        .cancelable(true)
                        .title(R.string.turn_on_location_services_message)
                        .positiveText(R.string.settings)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                locationDialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                locationDialog.dismiss();
                                openPortalSearchFragment();
                            }
                        }).build();

                locationDialog.show();
            } else if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        }
    }

    public void openFragment(Fragment fragment) {
        openFragment(fragment, false);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        // Unless the fragment is added to the back stack, the whole back stack is popped, so the new
        // fragment becomes the root screen. A failed pop is logged and the replace still happens.
        if (!addToBackStack && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        if (addToBackStack) {
            // The fragment goes on the back stack, so Back returns to the previous screen.
            transaction.addToBackStack(fragment.toString());
        } else {
            transaction.disallowAddToBackStack();
        }

        // The tag is the runtime simple class name. Builder-built fragments are the generated
        // subclasses, so the tag is, for example, "PortalSearchFragment_".
        transaction.replace(R.id.portalAppFragmentContainer, fragment, fragment.getClass().getSimpleName());
        // Allowing state loss avoids the exception for commits after state is saved. Calls arrive
        // from UI-thread posts and location callbacks at any point in the lifecycle, and no
        // instance state is kept anyway.
        transaction.commitAllowingStateLoss();
    }

    public PortalRootModel getRootModel() {
        return rootModel;
    }
    /**
     * Fetches the portal root model, then requests the location.
     */
    @Background
    protected void fetchRootModel() {
        // Progress is shown before the blocking fetch starts.
        ProgressIntentReceiver.broadcastProgressShowIntent(this);

        // This is a blocking call on a background thread. A null result leaves location handling
        // as a no-op until a later load.
        rootModel = portalDataService.getPortalModel();

        // Request the location so the nearby schools fragment is populated.
        requestLocation();
    }

    @UiThread
    public void setToolbarTitle(String title) {
        // A null or empty title keeps the current one.
        if (StringUtils.isNullOrEmpty(title) || toolbar == null) {
            return;
        }

        toolbar.setTitle(title);
    }
    /**
     * Hides the status bar and the main container.
     */
    @UiThread
    public void loadingMode() {
        if (mainContainer == null) {
            // Views are not available.
            return;
        }

        hideStatusBar();
        mainContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. Because the subscriber is sticky, a provider change that
        // happened while paused is delivered on resume.
        Bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Occurs when the device's location provider's on/off state changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationProviderChanged(LocationProviderChangedEvent event) {
        // Disabled events are ignored, so the current screen stays as it is.
        if (event.isEnabled()) {
            // Request a location to fetch the nearest schools
            requestLocation();

            final PortalSearchFragment searchFragment = getFragment(PortalSearchFragment_.class);

            if (searchFragment != null && searchFragment.isVisible()) {
                searchFragment.setupSearchNearbyButton();
            }
        }

        // The sticky event is removed once handled, so the next register in onResume does not
        // replay it.
        Bus.removeStickyEvent(LocationProviderChangedEvent.class);
    }

    @Override
    protected View getProgressIndicatorView() {
        return progress;
    }
}
