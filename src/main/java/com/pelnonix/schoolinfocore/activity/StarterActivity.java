/*
 * Launch screen that decides where the app goes first. After its beans are injected it settles the
 * UI language, sets up the deployment configuration, and shows a non-cancelable over-18 dialog
 * unless the age is already confirmed or the feature is off. start() then routes to the video
 * tour, a notification target, a login screen, an organization selector, the district setup
 * screen, or straight to an organization through StartupService. Routing depends on the
 * deployment's app type and login type and on saved preferences. In the multi-site case with
 * nothing configured, it first fetches a district setup model on a background thread and decides
 * on the main thread.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.infrastructure.SiaNotification;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreloadedContentService;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.Collection;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class StarterActivity extends Activity {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected PreloadedContentService preloadedContentService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected StartupService startupService;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected DistrictSavedOrganizationService districtSavedOrganizationService;


    @Bean
    protected RestService restService;

    /**
     * Set when launched with this extra; a non-null, non-zero value makes start() open that
     * organization directly with the news and special ids below.
     */
    @Extra
    protected Integer notificationOrgId;

    @Extra
    protected Integer notificationNewsId;

    @Extra
    protected Integer notificationSpecialId;

    /**
     * Public static flag set true in onCreate; nothing in this class resets it, so it stays true
     * for the rest of the process.
     */
    public static boolean initialized = false;

    private AlertDialog over18Dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initialized = true;

        // Hides the status bar and the action bar for this screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); on older versions the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if(manager == null) {
                return;
            }

            String channelName = getString(R.string.News);

            // Creating a channel whose id already exists does not change its importance, so
            // calling this on each launch only refreshes the name.
            NotificationChannel channel = new NotificationChannel(SiaNotification.NEWS_NOTIFICATION_CHANNEL, channelName, NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);

            channel.enableVibration(true);

            manager.createNotificationChannel(channel);
        }
    }

    @AfterInject
    protected void afterInject() {

        setupLocale();

        // The configuration must be set up before showOver18DialogIfNeeded, since that may call
        // start() at once and start() reads the configuration.
        deploymentConfiguration.setupDeploymentConfiguration(this, true);

        showOver18DialogIfNeeded();
    }

    private void setupLocale() {
        String language = preferencesManager.getSelectedLanguageGTranCode();

        // Only a missing preference is filled in, so an existing choice is never overwritten; a
        // device language that LanguageModel does not support stores en instead.
        if(language == null) {
            language = Locale.getDefault().getLanguage();

            if(LanguageModel.isSupported(this, language)) {
                preferencesManager.setSelectedLanguageGTranCode(language);
            } else {
                preferencesManager.setSelectedLanguageGTranCode("en");
            }
        }
    }

    private void showOver18DialogIfNeeded() {

        // start() runs from here, from the positive button, or not at all when the user declines.
        if(preferencesManager.isOver18Confirmed() || !FeatureChecker.showOver18Dialog(this)) {
            start();
            return;
        }

        over18Dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.siaAlertDialog))
                .setTitle(getString(R.string.welcome))
                .setMessage(getString(R.string.over_18_question))
                .setPositiveButton(getString(R.string.over_18), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        preferencesManager.setOver18Confirmed(true);
                        dialog.dismiss();

                        start();
                    }
                })
                .setNegativeButton(getString(R.string.under_18), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Declining closes this screen without routing; no answer is stored, so
                        // the dialog shows again on the next launch.
                        finish();
                    }
                })
                .create();

        // Not cancelable, so back or an outside tap cannot close it and the user must pick a
        // button.
        over18Dialog.setCancelable(false);

        over18Dialog.show();
    }

    private void startMainActivity(int organizationId, Integer newsId, Integer specialId) {
        // The base URL is switched first so that startupService.start works against the
        // organization's saved alternate URL when one exists.
        setupRestServiceWithSavedBaseUrl(organizationId);
        startupService.start(this, organizationId, newsId, specialId);
    }

    private void startLoginActivity() {
        Intent loginIntent = LoginActivity_.intent(this).get();
        // CLEAR_TASK with NEW_TASK leaves the login screen as the only activity in a new task, so
        // back does not return here.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
    }

    private void startVideoTourActivity() {
        Intent videoTourIntent = VideoTourActivity_.intent(this).get();
        videoTourIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(videoTourIntent);
    }

    private void setupRestServiceWithSavedBaseUrl(int organizationId){
        Collection<SavedOrganization> savedOrganizations = preferencesManager.getSavedOrganizations();

        // Stops at the first saved organization with a matching id; with no match, or a null or
        // empty alternate URL, the REST service keeps its current base URL.
        for(SavedOrganization savedOrg : savedOrganizations){
            if(savedOrg.getId() == organizationId){
                if(!StringUtils.isNullOrEmpty(savedOrg.getAlternateBaseUrl())){
                    restService.setupInstance(savedOrg.getAlternateBaseUrl());
                }
                break;
            }
        }
    }

    private void startDistrictOrganizationsActivity() {
        int defaultOrganizationId = deploymentConfiguration.getOrgId();
        // A positive configured id always wins over the last-used one; e.g. getOrgId() of 0 passes
        // null, which falls back to preferencesManager.getLastOrganization().
        if (defaultOrganizationId > 0) {
            startDistrictOrganizationsActivity(defaultOrganizationId);
        } else {
            startDistrictOrganizationsActivity(null);
        }
    }

    private void startDistrictOrganizationsActivity(Integer forceOrgId) {
        Integer lastOrganizationId;
        if (forceOrgId != null) {
            lastOrganizationId = forceOrgId;
        } else {
            lastOrganizationId = preferencesManager.getLastOrganization();
        }
        // With an organization known, it is passed to districtSavedOrganizationService and opened
        // directly; otherwise the district selector opens so the user can pick one.
        if (lastOrganizationId != null) {
            setupRestServiceWithSavedBaseUrl(lastOrganizationId);
            districtSavedOrganizationService.setSavedOrganization(lastOrganizationId);
            startMainActivity(lastOrganizationId, null, null);
        } else {
            Intent orgSelectorIntent = DistrictOrganizationsActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .get();
            startActivity(orgSelectorIntent);
        }
    }

    private void startPortalAppActivity() {
        // Unlike the district path, no configured id is considered here, only the last
        // organization.
        Integer lastOrganizationId = preferencesManager.getLastOrganization();
        if (lastOrganizationId != null) {
            setupRestServiceWithSavedBaseUrl(lastOrganizationId);
            districtSavedOrganizationService.setSavedOrganization(lastOrganizationId);
            startMainActivity(lastOrganizationId, null, null);
        } else {
            Intent orgSelectorIntent = PortalAppActivity_.intent(this).get();
            orgSelectorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(orgSelectorIntent);
        }
    }

    private void start() {
        // Preloaded content is loaded before any routing, including the video tour branch.
        preloadedContentService.loadContent();

        // An enabled and not yet completed video tour takes priority over notification targets and
        // app type routing.
        if(deploymentConfiguration.isVideoTourEnabled() && !preferencesManager.isVideoTourCompleted()) {
            startVideoTourActivity();
            return;
        }

        // A zero id counts as no notification target.
        if(notificationOrgId != null && notificationOrgId != 0) {

            startMainActivity(notificationOrgId, notificationNewsId, notificationSpecialId);

        } else {

            switch (deploymentConfiguration.getAppType()) {
                case PORTAL:
                    startPortalAppActivity();
                    break;
                case STANDALONE:

                    // Standalone apps check login against the single configured org id; completing
                    // or skipping login for it lets the app continue.
                    if(deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED) {
                        if(!preferencesManager.isLoginCompleted(deploymentConfiguration.getOrgId()) &&
                                !preferencesManager.isLoginSkipped(deploymentConfiguration.getOrgId())) {
                            startLoginActivity();
                            return;
                        }
                    }

                    startMainActivity(deploymentConfiguration.getOrgId(), notificationNewsId, notificationSpecialId);

                    break;
                case MULTI_SITE:

                    // With no configured org and no saved organizations there is nothing to open
                    // yet, so the setup model is fetched first and routing continues in
                    // onDistrictSetupModelReady.
                    if ((deploymentConfiguration.getOrgId() == 0) && (preferencesManager.getSavedOrganizations().size() == 0)){
                        getDistrictSetupModel();
                        return;
                    }

                    if(deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED) {
                        // Multi-site needs a login completed or skipped for any organization, not
                        // a particular one.
                        if(!preferencesManager.isAnyLoginCompleted() && !preferencesManager.isAnyLoginSkipped())
                        {
                            startLoginActivity();
                            return;
                        }
                    }

                    startDistrictOrganizationsActivity();

                    break;
            }
        }
    }

    @Background
    protected void getDistrictSetupModel() {

        // Without network it shows the dialog and stops, so no routing happens and the user stays
        // on this screen.
        if(!networkCheckerService.hasNetwork()){
            showNoNetworkDialog();
            return;
        }
        int organizationId = deploymentConfiguration.getOrgId();

        DistrictSetupModel districtSetupModel = null;

        try {
            // The REST client is pointed at the deployment's base URL before the request.
            restService.setupInstance(deploymentConfiguration.getBaseUrl());
            districtSetupModel = restService.instance().getDistrictSetupModel(deploymentConfiguration.getSiteId());

            preferencesManager.setCurrentDistrictApp(districtSetupModel.getDistrictModel());
            preferencesManager.setOrganizationSelectorTitle(districtSetupModel.getDistrictModel().getOrgSelectorTitle());
            preferencesManager.setOrganizationSelectorMenuTitle(districtSetupModel.getDistrictModel().getOrgSelectorItemTitle());
            preferencesManager.setOrganizationSelectorMenuIcon(districtSetupModel.getDistrictModel().getOrgSelectorItemIcon());


        } catch (Exception e) {
            // Any failure, in the request or in a preference write, is printed, and routing still
            // goes on with whatever model was obtained, possibly null.
            e.printStackTrace();
        }

        onDistrictSetupModelReady(districtSetupModel, organizationId);
    }

    @UiThread
    protected void showNoNetworkDialog(){
        Utils.getNetworkUnreachableDialog(this).show();
    }

    @UiThread
    protected void onDistrictSetupModelReady(DistrictSetupModel districtSetupModel, int organizationId) {

        // Quick setup hands the whole model to DistrictSetupActivity as a Gson JSON string extra;
        // a null model from a failed request skips this and falls through to the login check.
        if(districtSetupModel != null && districtSetupModel.isEnableQuickSetup()){

            String districtSetupModelJson = GsonProvider.getGson().toJson(districtSetupModel);

            Intent districtSetupIntent = DistrictSetupActivity_.intent(this).districtSetupModelJson(districtSetupModelJson).get();
            districtSetupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(districtSetupIntent);
            return;
        }

        // if user skipped login or login completed, resume the app
        if (deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.REQUIRED) {
            // organizationId is the configured id read before the request; when this is reached
            // from start() it is 0.
            if(!preferencesManager.isLoginCompleted(organizationId) && !preferencesManager.isLoginSkipped(organizationId)) {
                startLoginActivity();
                return;
            }
        }

        startDistrictOrganizationsActivity();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        if(over18Dialog != null)
            over18Dialog.dismiss();
    }
}
