/*
 * Subclass that applies the annotations on DistrictOrganizationsActivity: it injects the service
 * beans, binds the progress, toolbar and container views when a layout is set, and reroutes the
 * threaded methods. showProgress, hideProgress, setupUI, openDistrictOrganizationsFragment and
 * loadingMode are handed to the UI thread, and downloadAppSettingsForDistrict to a background
 * executor. Each one works by wrapping a call to the base method. This is what lets the base class
 * call UI methods from its background work. IntentBuilder_ starts the activity from a context or
 * from either kind of fragment.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictOrganizationsActivity_ extends DistrictOrganizationsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this activity's notifier is current, init_ registers the activity as its listener.
        // The base onCreate then sets the layout, which triggers onViewChanged, unless it finished
        // early because the app was not initialized.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // No setContentView follows here, unlike a class whose layout is given in its annotation;
        // the base onCreate decides whether to set one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched view type surfaces as ClassCastException where the result
        // is used.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        // Beans are injected before super.onCreate so they are ready when afterViews starts the
        // settings download.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restService = RestService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        districtService = DistrictService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners, so views rebind whenever the layout is
        // replaced.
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

    public static DistrictOrganizationsActivity_.IntentBuilder_ intent(Context context) {
        return new DistrictOrganizationsActivity_.IntentBuilder_(context);
    }

    public static DistrictOrganizationsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DistrictOrganizationsActivity_.IntentBuilder_(fragment);
    }

    public static DistrictOrganizationsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DistrictOrganizationsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addOrganizationActivityProgress = ((LinearLayout) hasViews.internalFindViewById(R.id.addOrganizationActivityProgress));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.addOrgToolbar));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.addOrganizationActivityContainer));
        containerBackground = ((LinearLayout) hasViews.internalFindViewById(R.id.addOrganizationActivityBackground));
        // afterViews runs after all four views are assigned, because it immediately uses the
        // progress layout.
        afterViewsDistrictOrganizationsActivity();
    }

    @Override
    public void showProgress() {
        // Routing through the UI thread executor with zero delay lets setupDistrictModel call this
        // from its background loop.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsActivity_.super.showProgress();
            }

        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsActivity_.super.hideProgress();
            }

        }, 0);
    }

    @Override
    protected void setupUI() {
        // The base setupUI touches the toolbar and window, which must happen on the UI thread;
        // wrapping it lets the background download call it directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsActivity_.super.setupUI();
            }

        }, 0);
    }

    @Override
    protected void openDistrictOrganizationsFragment() {
        // Posted, so the fragment is chosen on the UI thread and after setupDistrictModel has
        // stored the district model.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsActivity_.super.openDistrictOrganizationsFragment();
            }

        }, 0);
    }

    @Override
    public void loadingMode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictOrganizationsActivity_.super.loadingMode();
            }

        }, 0);
    }

    @Override
    protected void downloadAppSettingsForDistrict() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Runs the base method off the main thread, so its network calls and its wait
                    // for a district model do not block the UI.
                    DistrictOrganizationsActivity_.super.downloadAppSettingsForDistrict();
                } catch (Throwable e) {
                    // A Throwable from the task goes to the default uncaught-exception handler, as
                    // if it had been thrown uncaught on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DistrictOrganizationsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DistrictOrganizationsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DistrictOrganizationsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DistrictOrganizationsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same launch order as the crash report builder: support fragment, framework fragment,
            // activity, then plain startActivity for a non-activity context, which returns no
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
