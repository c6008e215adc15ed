/*
 * Handles the user's choice of an organization from the district list and decides whether it can
 * open directly or first needs sign-in, self-registration or a help message. openOrganization runs
 * on the main thread, locks the activity's selectionInProgress flag, and then either starts the
 * organization or fetches its auth options in the background with up to five tries. The outcome
 * leads to startOrganization, the login screen, the role picker or the login-help dialog.
 * selectOrganizationDone releases the lock on the error, help and role-picker paths. The activity
 * from the latest openOrganization call is kept in a field and used by every later step.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView_;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class DistrictOrganizationSelectorService {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected SubscriptionService subscriptionService;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected StartupService startupService;

    @Bean
    protected RestService restService;

    @Bean
    protected RoleService roleService;

    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;

    @Bean
    protected Toaster toaster;

    @Bean
    protected AppIconService appIconService;

    /**
     * Overwritten on each openOrganization call; background steps and dialog callbacks use
     * whichever activity was passed last.
     */
    private DistrictOrganizationsActivity activity;

    @UiThread
    public void openOrganization(DistrictOrganizationsActivity activity, DistrictOrganizationModel district) {
        this.activity = activity;

        // Ignores taps while an earlier selection is still being resolved; this service clears the
        // flag only in selectOrganizationDone.
        if (this.activity.selectionInProgress)
            return;

        // Runs in the background and is not awaited, so the rest of this method goes on at once.
        markAppSelected(district.getId());

        this.activity.selectionInProgress = true;
        this.activity.showProgress();

        // The auth check happens only when the district demands organization-level sign-in and the
        // user has neither completed nor skipped sign-in for this organization; otherwise the
        // organization opens at once.
        if (organizationManager.getAppSettings().getDistrictInfo().isRequireOrganizationLevelAuth()
                && !preferencesManager.isLoginCompleted(district.getId())
                && !preferencesManager.isLoginSkipped(district.getId())) {
            checkOrganizationAuthOptions(district);
        }
        else
            startOrganization(district);
    }

    @Background
    protected void checkOrganizationAuthOptions(DistrictOrganizationModel district) {
        AuthOptions authOptions = null;
        int attempts = 0;

        // Retries right away, with no delay, until options arrive or five calls have been made; an
        // exception is printed and counts as a failed try.
        do {
            try {
                authOptions =  restService.instance().getOrganizationAuthOptions(district.getId());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            attempts += 1;
        }
        while (authOptions == null && attempts < 5);

        // After five failures the lock is released and a generic try-again toast is shown.
        if (authOptions == null)
            selectOrganizationDone(activity.getString(R.string.something_went_wrong_try_again));
        else {
            // Checks run in this order: login off opens directly; no cached profile goes to
            // sign-in; a profile already linked to this organization opens. Otherwise,
            // self-registration with at least one role offers the role picker, and failing that
            // the help dialog reports that there is no access.
            if (!authOptions.isLoginEnabled()) {
                startOrganization(district);
            }
            else {
                UserProfileModel userProfile = userProfileService.getLatestUserProfile();

                if (userProfile == null) {
                    startLoginActivity(district);
                }
                else if (userProfile.isConnectedToOrganization(district.getId())) {
                    startOrganization(district);
                }
                else if (authOptions.isRegistrationEnabled() && authOptions.getSelfRegistrationRoles() != null
                        && authOptions.getSelfRegistrationRoles().size() > 0) {
                    showRoleSelectorDialog(district, authOptions.getSelfRegistrationRoles());
                }
                else {
                    selectOrganizationDone();
                    showLoginHelpDialog(authOptions.getLoginHelp(), district.getName());
                }
            }
        }
    }

    @UiThread
    protected void showLoginHelpDialog(String loginHelpText, String districtName) {
        // An empty or missing help text from the server is replaced by the default text; it is
        // then joined after the no-access sentence with a <br/> tag between them.
        loginHelpText = StringUtils.isNullOrEmpty(loginHelpText) ? activity.getString(R.string.default_login_help_text) : loginHelpText;
        String dialogContent = activity.getString(R.string.your_account_does_not_have_access_to) + " " + districtName + ". <br/>" + loginHelpText;
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.cross_icon);
        // The cross icon is tinted with the theme's navbar color; SRC_IN keeps its shape and
        // replaces its colors.
        drawable.setColorFilter(organizationManager.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);

        LoginHelpDialogContentView dialogContentView = LoginHelpDialogContentView_.build(activity);

        MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .title(R.string.oops)
                .icon(drawable)
                .customView(dialogContentView, true)
                .cancelable(true)
                .build();

        // The content view is loaded only after the dialog is built, because it is handed the
        // dialog object itself.
        dialogContentView.load(activity, materialDialog, dialogContent, organizationManager.getAppTheme().getNavbarColor());

        materialDialog.show();
    }

    @UiThread
    protected void startLoginActivity(DistrictOrganizationModel district) {
        // The sign-in starts the organization directly, so it is recorded and subscribed first.
        saveOrganization(district);
        // The organization id travels with the intent; CLEAR_TOP removes any screens above an
        // existing login screen in the task.
        Intent intent = LoginActivity_.intent(activity)
                .startOrgId(district.getId())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .get();
        activity.startActivity(intent);
    }

    /**
     * Releases the lock without showing a toast.
     */
    private void selectOrganizationDone() {
        this.selectOrganizationDone(null);
    }

    @UiThread
    protected void selectOrganizationDone(String errorMessage) {
        activity.hideProgress();
        activity.selectionInProgress = false;

        // A null message means a normal finish with nothing to show.
        if (errorMessage != null)
            toaster.showToast(errorMessage);
    }

    @UiThread
    protected void startOrganization(DistrictOrganizationModel district) {
        // The previous app settings are cleared before startup, so the new organization does not
        // start with the old organization's settings.
        organizationManager.clearAppSettings();
        saveOrganization(district);
        // Switches the activity to its loading view before startupService takes over; the
        // selection lock is left set.
        activity.loadingMode();
        startupService.start(activity, district.getId());
    }

    /**
     * Records the organization in preferences, switches the app icon and subscribes to the
     * organization through SubscriptionService; both the sign-in path and the direct start go
     * through here.
     */
    private void saveOrganization(DistrictOrganizationModel district) {
        SavedOrganization organization = new SavedOrganization();
        organization.setId(district.getId());
        organization.setName(district.getName());
        // The district's logo id is what gets stored as the icon URL.
        organization.setIconUrl(district.getLogoId());
        preferencesManager.addOrUpdateOrganization(organization);

        // The country match ignores case, so Canada and CANADA both count; a null country counts
        // as not Canada.
        boolean isCanada = (district.getCountry() != null && district.getCountry().toLowerCase().equals("canada")) ? true : false ;
        appIconService.changeIcon(district.getId(), isCanada);

        subscriptionService.subscribeForOrganization(district.getId());
    }

    @Background
    protected void markAppSelected(int orgId) {
        PortalAppModel districtApp = preferencesManager.getCurrentDistrictApp();

        if (districtApp != null) {
            // Only entries whose id matches end up active; selected is only ever set to true, so
            // entries chosen earlier stay selected.
            for (PortalAppModel portalApp : districtApp.getOrganizations()) {
                portalApp.setActive(portalApp.getId() == orgId);

                if (portalApp.getId() == orgId)
                    portalApp.setSelected(true);
            }

            // The changed model is written back so that the active flags persist.
            preferencesManager.setCurrentDistrictApp(districtApp);
        }
    }

    @UiThread
    protected void showRoleSelectorDialog(final DistrictOrganizationModel model, final List<AppRole> selfRegRoles) {
        // Releases the lock and hides progress while the user picks; the callback takes both back
        // before the role update starts.
        selectOrganizationDone();
        roleSelectorDialogFactory.showRoleSelectorDialog(activity, selfRegRoles, new RoleSelectedRunnable() {
            @Override
            public void run() {
                activity.selectionInProgress = true;
                activity.showProgress();
                // getAppRole and getDialog come from RoleSelectedRunnable; the update itself runs
                // in the background.
                onRoleSelected(getAppRole(), model, selfRegRoles);
                getDialog().dismiss();
            }
        });
    }

    @Background
    protected void onRoleSelected(AppRole appRole, DistrictOrganizationModel model, List<AppRole> selfRegRoles) {
        RoleUpdateResult roleUpdateResult = roleService.updateRole(appRole, model.getId());

        // On failure the error is toasted and the picker is shown again, so the user is asked
        // again until a role update succeeds.
        if (!roleUpdateResult.isSuccess()) {
            toaster.showToast(roleUpdateResult.getErrorMessage());
            showRoleSelectorDialog(model, selfRegRoles);
        }
        else
            startOrganization(model);
    }
}
