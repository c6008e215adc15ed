/*
 * Reloads app content on a background thread after a role change. It broadcasts a progress-show
 * intent and checks the network. When online, it shows a toast, deletes all cached content and
 * restarts startup for the current organization. When offline, it only hides the progress
 * indicator again.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AppReloadService {
    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected StartupService startupService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected Toaster toaster;

    /**
     * Progress is shown before the network check. On the online path this method does not itself
     * broadcast a hide intent.
     */
    @Background
    public void reloadApp(MainActivity activity) {
        ProgressIntentReceiver.broadcastProgressShowIntent(activity);
        if (networkCheckerService.hasNetwork()) {
            toaster.showToast("Role changed!");
            contentRepository.deleteAllContentCache();
            startupService.start(activity, organizationManager.getCurrentOrgId());
        } else {
            ProgressIntentReceiver.broadcastProgressHideIntent(activity);
        }
    }
}
