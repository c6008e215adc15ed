/*
 * Launch screen that routes the base class's work by thread and carries three notification ids.
 * getDistrictSetupModel runs its base body on BackgroundExecutor. showNoNetworkDialog and
 * onDistrictSetupModelReady run theirs on the main thread, so the base code gets that thread
 * whichever thread calls it. The ids travel from IntentBuilder_ into the Intent extras and back
 * into fields through injectExtras_, which runs once in init_ and again on every setIntent.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.PreloadedContentService_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of the launcher: it injects the services and the notification extras, then
 * runs afterInject (which starts the app) before the base onCreate.
 */
public final class StarterActivity_ extends StarterActivity
    implements HasViews
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_; an Intent built elsewhere must use
     * these exact strings or its ids are not read.
     */
    public final static String NOTIFICATION_ORG_ID_EXTRA = "notificationOrgId";
    public final static String NOTIFICATION_NEWS_ID_EXTRA = "notificationNewsId";
    public final static String NOTIFICATION_SPECIAL_ID_EXTRA = "notificationSpecialId";
    /**
     * Per-activity notifier; every setContentView override calls it, so whatever registered with
     * it learns when the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and the base onCreate run, so
        // anything registering for view changes in that span joins it; the previous notifier is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate can rely on every service field and the extras being set; calling it
        // before init_ would leave them null there.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the view comes back as whatever T the caller expects, and a wrong type
        // fails with ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    /**
     * Every service comes from its getInstance_ with this activity as context, before the extras
     * and afterInject that may use them.
     */
    private void init_(Bundle savedInstanceState) {
        preferencesManager = PreferencesManager_.getInstance_(this);
        preloadedContentService = PreloadedContentService_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        districtSavedOrganizationService = DistrictSavedOrganizationService_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        injectExtras_();
        // Extras are in place first, because afterInject may already start the next screen.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so the views reach listeners however the layout is set.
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

    public static StarterActivity_.IntentBuilder_ intent(Context context) {
        return new StarterActivity_.IntentBuilder_(context);
    }

    /**
     * The ids are read as Integer, so an absent key leaves the field null.
     */
    private void injectExtras_() {
        // getExtras returns null for an Intent that carries no extras, hence the check.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ORG_ID_EXTRA)) {
                // A value stored under this key as another type, such as a Long, throws
                // ClassCastException here.
                notificationOrgId = ((Integer) extras_.getSerializable(NOTIFICATION_ORG_ID_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_NEWS_ID_EXTRA)) {
                notificationNewsId = ((Integer) extras_.getSerializable(NOTIFICATION_NEWS_ID_EXTRA));
            }
            if (extras_.containsKey(NOTIFICATION_SPECIAL_ID_EXTRA)) {
                notificationSpecialId = ((Integer) extras_.getSerializable(NOTIFICATION_SPECIAL_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only keys present in the new Intent overwrite fields, so an id from an earlier Intent
        // survives when the new one lacks that key.
        injectExtras_();
    }

    @Override
    protected void showNoNetworkDialog() {
        // The base dialog code is queued on the main thread with no delay, whatever thread calls
        // this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StarterActivity_.super.showNoNetworkDialog();
            }

        }, 0);
    }

    @Override
    protected void onDistrictSetupModelReady(final DistrictSetupModel districtSetupModel, final int organizationId) {
        // Arguments are final so the runnable can carry them to the main thread, where the base
        // method then runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StarterActivity_.super.onDistrictSetupModelReady(districtSetupModel, organizationId);
            }

        }, 0);
    }

    @Override
    protected void getDistrictSetupModel() {
        // The base fetch runs on a background thread, and this method returns before it is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StarterActivity_.super.getDistrictSetupModel();
                } catch (Throwable e) {
                    // Anything thrown goes to the default uncaught-exception handler, so a failure
                    // is reported instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StarterActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, StarterActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result, so any other context starts the screen
            // plainly and requestCode is dropped; lastOptions goes along either way.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns the builder for chaining, for example
         * intent(ctx).notificationOrgId(5).notificationNewsId(12).start().
         */
        public StarterActivity_.IntentBuilder_ notificationOrgId(Integer notificationOrgId) {
            return super.extra(NOTIFICATION_ORG_ID_EXTRA, notificationOrgId);
        }

        public StarterActivity_.IntentBuilder_ notificationNewsId(Integer notificationNewsId) {
            return super.extra(NOTIFICATION_NEWS_ID_EXTRA, notificationNewsId);
        }

        public StarterActivity_.IntentBuilder_ notificationSpecialId(Integer notificationSpecialId) {
            return super.extra(NOTIFICATION_SPECIAL_ID_EXTRA, notificationSpecialId);
        }

    }

}
