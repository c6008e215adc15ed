/*
 * Prepares the district setup screen before and after its parent's onCreate, and moves the
 * parent's overridden methods onto the right thread. onCreate first fills the location manager,
 * the service singletons and the intent extras, and only then runs the parent. When a layout is
 * set through any setContentView overload, onViewChanged binds the toolbar, the containers and the
 * progress view, then calls afterViewsDistrictSetupActivity. UI methods are handed to the main
 * thread, and the theme fetch, organization start and location query go to a background thread, so
 * parent code may call either kind from any thread. IntentBuilder_ builds the intent that carries
 * the two extras.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of the district setup screen: it injects the services, the location manager
 * and the extras, binds the views, and posts the annotated methods to their threads.
 */
public final class DistrictSetupActivity_ extends DistrictSetupActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys. IntentBuilder_ writes under them and injectExtras_ reads them, so both
     * sides must use the same strings.
     */
    public final static String DISTRICT_SETUP_MODEL_JSON_EXTRA = "districtSetupModelJson";
    public final static String OPENED_FROM_SCHOOL_SELECTION_EXTRA = "openedFromSchoolSelection";
    /**
     * This activity's own notifier. onViewChanged runs only when one of the setContentView
     * overloads below calls notifyViewChanged on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration in init_ lands on it.
        // The previous notifier is put back afterwards so later registrations elsewhere do not
        // attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the services, the location manager and the extras are
        // already set when the parent's onCreate code uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookup used by onViewChanged. The cast is unchecked, so a view of another type fails at the
     * assignment in onViewChanged, and an id that is not in the layout yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registered while onCreate has this activity's notifier installed, which is what ties
        // later notifyViewChanged calls to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // LOCATION_SERVICE is documented to return a LocationManager, which this cast relies on.
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        appThemeService = AppThemeService_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        appIconService = AppIconService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        subscriptionService = SubscriptionService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        // Each getInstance_ call supplies that service for this context. All service fields are
        // set before the extras are copied.
        startupService = StartupService_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Every overload notifies after the base call. Views are therefore rebound, and the
     * after-views method runs again, each time a layout is set, including when a layout is
     * replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Usage: intent(context).districtSetupModelJson(json).openedFromSchoolSelection(true), then
     * start it through the builder.
     */
    public static DistrictSetupActivity_.IntentBuilder_ intent(Context context) {
        return new DistrictSetupActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These ids must exist in the layout with these view types. All four fields are set before
        // afterViewsDistrictSetupActivity runs, so that method can use any of them.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.districtSetupToolbar));
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.districtSetupMainContainer));
        progress = ((LinearLayout) hasViews.internalFindViewById(R.id.districtSetupProgress));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.districtSetupFragmentContainer));
        afterViewsDistrictSetupActivity();
    }

    /**
     * Copies only the keys that are present. A missing key leaves its field at whatever value it
     * already holds, and a null bundle skips both.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DISTRICT_SETUP_MODEL_JSON_EXTRA)) {
                districtSetupModelJson = extras_.getString(DISTRICT_SETUP_MODEL_JSON_EXTRA);
            }
            if (extras_.containsKey(OPENED_FROM_SCHOOL_SELECTION_EXTRA)) {
                openedFromSchoolSelection = extras_.getBoolean(OPENED_FROM_SCHOOL_SELECTION_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras so a new intent's values replace the fields. Keys the new intent lacks
     * keep their old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Hands the parent method to the main thread, so a background caller can use it directly. Off
     * the main thread, the call may return before the parent method has run. Because of virtual
     * dispatch, calls from the parent's own code also pass through this wrapper.
     */
    @Override
    public void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.showProgress();
            }

        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.hideProgress();
            }

        }, 0);
    }

    @Override
    protected void setupUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.setupUI();
            }

        }, 0);
    }

    /**
     * title is final so the runnable can capture it. The parent receives exactly the value passed
     * in.
     */
    @Override
    public void setTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.setTitle(title);
            }

        }, 0);
    }

    @Override
    public void openDistrictSearchFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.openDistrictSearchFragment();
            }

        }, 0);
    }

    @Override
    public void showSearchNearbyFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.showSearchNearbyFragment();
            }

        }, 0);
    }

    /**
     * The result reference is captured and handed to the parent on the main thread unchanged.
     */
    @Override
    protected void showNearbySchoolsFragment(final PortalAppsByDistanceResult nearbyAppsResult) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.showNearbySchoolsFragment(nearbyAppsResult);
            }

        }, 0);
    }

    @Override
    public void loadingMode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.loadingMode();
            }

        }, 0);
    }

    /**
     * Asking for the location also goes through the main thread, like the wrappers above.
     */
    @Override
    public void requestLocation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupActivity_.super.requestLocation();
            }

        }, 0);
    }

    /**
     * Runs the parent method on a background thread and returns at once. Any Throwable, errors
     * included, is passed to the default uncaught-exception handler instead of ending inside the
     * executor's thread.
     */
    @Override
    protected void fetchAppTheme() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.fetchAppTheme();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * organizationId is captured by value. Because the parent's work runs off the main thread, any
     * view change it makes has to go through the main-thread wrappers above.
     */
    @Override
    protected void startOrganization(final int organizationId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.startOrganization(organizationId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background pattern. The Location is passed to the parent exactly as given, null
     * included.
     */
    @Override
    protected void getAppsByLocation(final Location location) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupActivity_.super.getAppsByLocation(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Starts DistrictSetupActivity_ and stores its two extras under the keys above.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DistrictSetupActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, DistrictSetupActivity_.class);
        }

        /**
         * With an Activity context, the result returns to that activity through ActivityCompat
         * using the chosen options. Any other context can only start the screen, so requestCode
         * goes unused there.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Both setters return the builder, so calls chain. The JSON string is stored as given.
         */
        public DistrictSetupActivity_.IntentBuilder_ districtSetupModelJson(String districtSetupModelJson) {
            return super.extra(DISTRICT_SETUP_MODEL_JSON_EXTRA, districtSetupModelJson);
        }

        public DistrictSetupActivity_.IntentBuilder_ openedFromSchoolSelection(boolean openedFromSchoolSelection) {
            return super.extra(OPENED_FROM_SCHOOL_SELECTION_EXTRA, openedFromSchoolSelection);
        }

    }

}
