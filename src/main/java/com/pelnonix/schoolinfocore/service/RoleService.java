/*
 * Sends a role change to the server through the REST client, then saves the role per organization
 * and refreshes the user profile.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Sets the user's role in an organization on the server and remembers it.
 */
@EBean
public class RoleService {

    @RootContext
    protected Context context;

    @Bean
    protected RestService restService;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Blocking. On success the stored role and profile are updated; "changed" tells whether the
     * role differs from the one stored before.
     */
    public RoleUpdateResult updateRole(AppRole role, int orgId) {
        // Stays null if the call throws, which the check below treats as a failure.
        ApiOperationResult result = null;
        try {
            // A RestException, or any other exception including the one raised before
            // setupInstance has run, is logged and turned into a failed result.
            result = restService.instance().updateRole(orgId, role);
        } catch (Exception | RestException e) {
            e.printStackTrace();
        }

        if (result == null || !result.isSuccess()) {
            // Uses the server's message when it has one, and a generic localized text otherwise,
            // so the result always carries text to show.
            String message = result != null && !StringUtils.isNullOrEmpty(result.getMessage())
                    ? result.getMessage() : context.getString(R.string.something_went_wrong_try_again);
            return new RoleUpdateResult(false, false, message);
        }

        // Compared before the new id is stored, otherwise it would always be false. For example, a
        // stored 3 and a new 5 give true, and picking 5 again gives false.
        boolean changed = preferencesManager.getCurrentRoleId(orgId) != role.getId();
        preferencesManager.setCurrentRoleId(orgId, role.getId());
        // Blocks while the profile is fetched again, and the returned value is not used here.
        userProfileService.getLatestUserProfile();

        return new RoleUpdateResult(true, changed, null);
    }
}
