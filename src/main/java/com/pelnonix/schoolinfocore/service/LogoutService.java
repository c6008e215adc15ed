/*
 * Logs the user out by clearing locally stored session and per-organization state, then signing
 * out of the Google client when the organization's settings enable Google sign-in. logout does
 * just that. logoutAndStartLogin also finishes the given activity and opens the login screen for
 * the current organization in a fresh task. Both read the current organization from
 * OrganizationManager.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Handles authentication on logout.
 */

@EBean
public class LogoutService {

    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ContentManager contentManager;

    public void logout() {
        clearData();
        googleSignOut();
    }

    /**
     * A null activity still clears data and signs out; only the navigation is skipped.
     */
    public void logoutAndStartLogin(Activity activity) {
        clearData();
        googleSignOut();

        if (activity != null) {
            activity.finish();
            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back cannot
            // return to screens of the ended session. startOrgId lets the login screen open on the
            // same organization.
            activity.startActivity(
                    LoginActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .startOrgId(organizationManager.getCurrentOrgId()).get());
        }
    }

    /**
     * The student id card and the first-start flag are cleared for the current org id only; the
     * remaining preference calls take no organization.
     */
    private void clearData() {
        preferencesManager.clearStudentIdCard(organizationManager.getCurrentOrgId());

        // Resets the home grid to its first page for the next session.
        preferencesManager.setCurrentHomeGridPage(0);

        preferencesManager.clearAuthData();
        preferencesManager.clearProfileData();
        preferencesManager.clearLoginInfos();
        preferencesManager.setFirstStartCompleted(organizationManager.getCurrentOrgId(), false);

        contentManager.clearAllRevisionHash();
    }

    /**
     * Returns early when auth options are missing or Google is disabled. Any failure while
     * building the client or signing out is printed and ignored, so the logout still completes.
     */
    private void googleSignOut() {
        AuthOptions authOptions = organizationManager.getAppSettings().getAuthOptions();
        if (authOptions == null || !authOptions.isGoogleEnabled()) {
            return;
        }

        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.google_web_client_id))
                    .requestEmail()
                    .build();
            GoogleSignIn.getClient(context, gso).signOut();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
