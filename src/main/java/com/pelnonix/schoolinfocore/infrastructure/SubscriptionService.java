/*
 * Registers this device's Firebase token with the server for organization alerts, each public call
 * running in the background. buildSubscription makes the payload from the current and old tokens
 * and gives null when no token is stored, in which case nothing is sent. sendSubscription
 * completes deployment setup if needed and posts to the REST service. updateAllSubscriptions sends
 * one subscription for a standalone app, or one per saved organization otherwise, each with its
 * stored alert flag. checkSubscriptionStatus asks the server about a subscription and either
 * resets the badge counter or drops the Firebase instance id to obtain a new token.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.SubscriptionStatus;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SubscriptionService {
    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected RestService restService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Background
    public void subscribeForOrganization(int id) {
        Subscription subscription = buildSubscription(true);
        // The flag is stored before the token check, so it is kept even when no token exists and
        // nothing is sent; updateAllSubscriptions reads this flag per organization.
        preferencesManager.setMyAlertEnabled(id, true);

        if (subscription == null) {
            return;
        }

        sendSubscription(id, subscription);
    }

    @Background
    public void updateAllSubscriptions() {
        Subscription subscription;

        // Standalone apps handle only the configured organization; others loop over the saved
        // organizations.
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.STANDALONE) {
            boolean isSubscribed = preferencesManager.isMyAlertsEnabled(deploymentConfiguration.getOrgId());
            subscription = buildSubscription(isSubscribed);
            if (subscription == null) {
                return;
            }

            sendSubscription(deploymentConfiguration.getOrgId(), subscription);
        } else {
            List<SavedOrganization> savedOrganizations = preferencesManager.getSavedOrganizations();
            for (SavedOrganization savedOrganization : savedOrganizations) {
                boolean isSubscribed = preferencesManager.isMyAlertsEnabled(savedOrganization.getId());
                subscription = buildSubscription(isSubscribed);
                if (subscription == null) {
                    // A missing token skips this organization and moves on to the next.
                    continue;
                }
                sendSubscription(savedOrganization.getId(), subscription);
            }
        }
    }

    @Background
    public void checkSubscriptionStatus(int orgId) {
        String deviceId = preferencesManager.getCurrentFirebaseToken();
        if (StringUtils.isNullOrWhiteSpace(deviceId)) {
            return;
        }

        // Errors from the status call are printed and leave status null, which the check below
        // treats as nothing to do.
        SubscriptionStatus status = null;
        try {
            status = restService.instance().getSubscriptionStatus(orgId, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cases: null status returns; no new id needed and subscribed resets the badge; no new id
        // needed and not subscribed returns; new id needed skips the badge and refreshes the
        // Firebase id.
        if (status == null || !status.isNeedsNewDeviceId()) {
            if (status != null && status.isSubscribed()) {
                resetBadgeCounter(orgId);
            }
            return;
        }

        // The server asked for a fresh device id: drop the current instance id and request a new token
        try {
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            instanceID.deleteInstanceId();
            instanceID.getToken();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void resetBadgeCounter(int orgId) {
        // The badge reset request carries only the device id, not the subscribe flags.
        Subscription subscription = new Subscription();
        subscription.setDeviceId(preferencesManager.getCurrentFirebaseToken());
        try {
            restService.instance().resetBadgeCounter(orgId, subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSubscription(int orgId, Subscription subscription) {
        // Setup is completed with the root context before the REST call.
        if (!deploymentConfiguration.isSetupCompleted()) {
            deploymentConfiguration.setupDeploymentConfiguration(context, true);
        }

        // All failures are printed and swallowed, so a failed organization does not stop the loop
        // in updateAllSubscriptions.
        try {
            restService.instance().subscribe(orgId, subscription);
        } catch (RestException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Subscription buildSubscription(boolean subscribe) {
        String firebaseToken = preferencesManager.getCurrentFirebaseToken();
        // Only null or empty is rejected here, whereas checkSubscriptionStatus also rejects
        // whitespace-only tokens.
        if (StringUtils.isNullOrEmpty(firebaseToken)) {
            return null;
        }

        String oldFirebaseToken = preferencesManager.getOldFirebaseToken();

        Subscription subscription = new Subscription();
        subscription.setSubscribe(subscribe);
        subscription.setDeviceId(firebaseToken);
        // The old token is sent as read, without a null or empty check.
        subscription.setOldDeviceId(oldFirebaseToken);
        return subscription;
    }
}
