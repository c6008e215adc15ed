/*
 * Runs startup for one organization. start records the target ids and clears old settings.
 * beginLoadAppSettings then reads settings off the UI thread, trying the cache first and the
 * network second. loadingFinished either retries, gives up with a no-network dialog, or stores the
 * settings and opens the main activity. The activity, ids, retry count and in-progress flag are
 * shared across these steps, and only the two UI-thread steps clear the flag.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Intent;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class StartupService {
	@Bean
	protected OrganizationManager organizationManager;
	@Bean
	protected PreferencesManager preferencesManager;
	@Bean
	protected AppSettingsService appSettingsService;
	@Bean
	protected ReachService reachService;
	@Bean
	protected ResourceCacheService resourceCacheService;
	@Bean
	protected NetworkCheckerService networkCheckerService;
	@Bean
	protected PreloadedContentService preloadedContentService;
	@Bean
	protected ContentCheckerService contentCheckerService;

	/**
	 * Guards start against re-entry: start sets it, and only startMainActivity or
	 * showNoNetworkDialog clear it.
	 */
	private boolean startupInProgress;
	/**
	 * Counts failed settings loads within the current startup; start resets it to zero.
	 */
	private int retryCounter;
	private static final int MAX_RETRY_COUNT = 5;

	private Activity activity;
	private Integer orgId;
	private Integer newsId;
	private Integer specialNotificationId;

	public void start(Activity activity, Integer orgId) {
		start(activity, orgId, null, null);
	}

	public void start(Activity activity, Integer orgId, Integer newsId, Integer specialNotificationId) {
		// A second start while one is running is ignored. The flag is cleared after the main
		// activity is launched or the no-network dialog is shown.
		if (startupInProgress) {
			return;
		}

		this.activity = activity;
		this.retryCounter = 0;
		this.startupInProgress = true;

		preloadedContentService.loadContent();

		this.orgId = orgId;
		this.newsId = newsId;
		this.specialNotificationId = specialNotificationId;

		// Old settings are cleared before the new org id is set, so the previous organization's
		// settings are not left in place while the new ones load.
		organizationManager.clearAppSettings();

		organizationManager.setCurrentOrgId(orgId);
		preferencesManager.setLastOrganization(orgId);
		beginLoadAppSettings();
	}

	@UiThread
	protected void startMainActivity() {
		Intent mainActivityIntent = MainActivity_.intent(activity).orgId(orgId).newsId(newsId).specialNotificationId(specialNotificationId).get();
		// NEW_TASK with CLEAR_TASK makes the main activity the root of a fresh task, so the
		// starting activity is dropped from the back stack.
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(mainActivityIntent);
		activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		startupInProgress = false;
	}

	@Background
	protected void beginLoadAppSettings() {
		//load cached app-settings
		//if no cached app-settings, we need network
		AppSettings appSettings = appSettingsService.getAppSettingsFromCache(orgId);
		if (appSettings == null) {
			appSettings = appSettingsService.getLatestAppSettings(orgId);
		}

		loadingFinished(appSettings);
	}

	private void loadingFinished(AppSettings appSettings) {
		boolean settingsLoaded = appSettings != null;

		if (!settingsLoaded) {
			// Example with MAX_RETRY_COUNT 5: failures 1 to 4 each call beginLoadAppSettings again
			// at once, with no delay. The fifth failure shows the dialog instead, so there are
			// five attempts in all.
			retryCounter++;
			if (retryCounter >= MAX_RETRY_COUNT) {
				showNoNetworkDialog();
			}
			else {
				beginLoadAppSettings();
			}
		}
		else {
			organizationManager.setAppSettings(appSettings);
			// First-start work runs only while this per-organization flag is unset. The flag is
			// written only after these calls return, and the main activity opens after them.
			if (!preferencesManager.isFirstStartCompleted(orgId)) {
				//set myAlerts to enabled if not set before
				if (preferencesManager.getMyAlertsState(orgId) == null) {
					preferencesManager.setMyAlertEnabled(orgId, true);
				}

				resourceCacheService.cacheResourcesFromContentCache(orgId);
				reachService.getAnnouncements();
				contentCheckerService.checkContents();
				preferencesManager.setFirstStartCompleted(orgId, true);
			}
			startMainActivity();
		}
	}

	@UiThread
	protected void showNoNetworkDialog() {
		Utils.getNetworkUnreachableDialog(activity).show();
		startupInProgress = false;
	}
}
