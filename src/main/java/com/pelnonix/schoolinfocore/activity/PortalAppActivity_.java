/*
 * Subclass of PortalAppActivity that fills in its dependencies, binds its views and moves selected
 * methods onto the main thread or a background executor. onCreate makes this instance's notifier
 * current, lets init_ inject services and call afterInjectPortalAppActivity, runs the parent
 * onCreate, then restores the previous notifier. Each setContentView overload fires the notifier,
 * so onViewChanged looks up the four views and then calls afterViewsPortalAppActivity.
 * IntentBuilder_ builds the launch intent from a Context, a platform Fragment or a support
 * Fragment.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.ExternalSchoolService_;
import com.pelnonix.schoolinfocore.service.PortalDataService_;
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

public final class PortalAppActivity_
  extends PortalAppActivity
  implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; init_ registers this activity on it while replaceNotifier has made
     * it the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: injection happens before the parent onCreate body runs, so that code
        // already sees every service field. Restoring the previous notifier afterwards stops later
        // registrations from landing on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides the result. A view of another
        // type fails with ClassCastException where the result is assigned, and an id absent from
        // the layout gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The location manager is a platform system service, while each other service comes from
        // its own getInstance_ for this context.
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        appIconService = AppIconService_.getInstance_(this);
        portalDataService = PortalDataService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        externalSchoolService = ExternalSchoolService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        subscriptionService = SubscriptionService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        // Called last, so the hook can rely on every field assigned above.
        afterInjectPortalAppActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change triggers onViewChanged, which rebinds the view fields. Without this,
        // the fields would stay null.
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
     * Callers chain these, for example intent(this).get(), to get an Intent aimed at this subclass
     * rather than at the plain PortalAppActivity.
     */
    public static PortalAppActivity_.IntentBuilder_ intent(Context context) {
        return new PortalAppActivity_.IntentBuilder_(context);
    }

    public static PortalAppActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PortalAppActivity_.IntentBuilder_(fragment);
    }

    public static PortalAppActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new PortalAppActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the current layout lacks its id. The after-views hook runs only
        // after all four lookups.
        mainContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.portalAppMainContainer));
        progress = ((LinearLayout) hasViews.internalFindViewById(R.id.portalAppProgress));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.portalAppToolbar));
        fragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.portalAppFragmentContainer));
        afterViewsPortalAppActivity();
    }

    @Override
    public void showProgress() {
        // Runs the parent implementation through UiThreadExecutor with no delay, so code on
        // background threads, such as the two background methods below, can call UI methods
        // directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.hideProgress();
            }
        }
        , 0);
    }

    @Override
    public void openPortalSearchFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.openPortalSearchFragment();
            }
        }
        , 0);
    }

    @Override
    protected void setupToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.setupToolbar();
            }
        }
        , 0);
    }

    @Override
    public void showNearbySchoolsFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.showNearbySchoolsFragment();
            }
        }
        , 0);
    }

    @Override
    protected void showNearbySchoolsFragment(final PortalAppsByDistanceResult portalAppsByDistanceResult) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.showNearbySchoolsFragment(portalAppsByDistanceResult);
            }
        }
        , 0);
    }

    @Override
    public void requestLocation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.requestLocation();
            }
        }
        , 0);
    }

    @Override
    public void setToolbarTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.setToolbarTitle(title);
            }
        }
        , 0);
    }

    @Override
    public void loadingMode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppActivity_.super.loadingMode();
            }
        }
        , 0);
    }

    @Override
    protected void getAppsByLocation(final Location location) {
        // The parent's work runs on BackgroundExecutor with no id, no delay and no serial key, so
        // several calls can run at once. Any Throwable goes to the default uncaught-exception
        // handler so it is not lost on the pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PortalAppActivity_.super.getAppsByLocation(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    protected void fetchRootModel() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PortalAppActivity_.super.fetchRootModel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PortalAppActivity_.IntentBuilder_> {

        /**
         * Each constructor sets at most one of these fields. startForResult uses them to decide
         * which component receives the result.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PortalAppActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, and the fragment is kept so the result
            // is delivered to it.
            super(fragment.getActivity(), PortalAppActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PortalAppActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins, then the platform fragment, then the context. An Activity
            // context starts the intent for a result through ActivityCompat. Any other context
            // uses a plain startActivity, which drops requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                    return new PostActivityStarter(context);
                }
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
