/*
 * Shows the signed-in user's profile, or a login prompt when no profile is available, and lets the
 * user edit their names, pick a role, change their password or log out. After the views bind, init
 * loads the latest profile on a background thread and hands off to initForLogin or initForProfile
 * on the UI thread. initForProfile then goes through initProfileView to setupProfileView, which
 * fills the fields and decides what may be edited. Saving goes through updateProfile and
 * onUpdateProfileFinished, and a role pick goes through updateRole, which may reload the app. The
 * fields userProfileModel and selectedAppRole are shared across these steps, and most UI-thread
 * steps do nothing while the paused flag is set.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.LogoutEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppLogout;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserProfileModel;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.UpdateAppProfile;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.service.AppReloadService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog_;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Layout is bound from fragment_my_profile, and the views below are injected from it before
 * myProfileAfterViews runs.
 */
@EFragment(R.layout.fragment_my_profile)
public class MyProfileFragment extends ContentFragmentBase {

    @ViewById(R.id.myProfileContainer)
    protected SiaShadowLayout myProfileContainer;

    @ViewById(R.id.needLoginView)
    protected RelativeLayout loginContainer;
    @ViewById(R.id.loginButton)
    protected Button loginButton;

    @ViewById(R.id.myProfileUserName)
    protected TextView userName;
    @ViewById(R.id.myProfileFirstName)
    protected TextInputEditText firstNameEditor;
    @ViewById(R.id.myProfileLastName)
    protected TextInputEditText lastNameEditor;
    @ViewById(R.id.myProfileRoleButton)
    protected Button roleButton;
    @ViewById(R.id.myProfileUpdateButton)
    protected Button updateButton;
    @ViewById(R.id.myProfileLogOutButton)
    protected Button logOutButton;

    @ViewById(R.id.myProfileChangePasswordButton)
    protected Button changePassword;

    /**
     * Kept so that opening the dialog again dismisses the earlier instance first, and so that the
     * change-password finished event can close it.
     */
    private Dialog changePasswordDialog;
    /**
     * Built on the first role-button click and reused on later clicks.
     */
    private MaterialDialog roleSelectorDialog;

    /**
     * Set by init and read by setupProfileView and logout; logout reads its user name, so init
     * must have set it to a non-null profile first.
     */
    private UserProfileModel userProfileModel;
    /**
     * Starts as null, is seeded in setupProfileView from the current organization's role, and is
     * replaced by the dialog callback; it also decides which entry the dialog preselects.
     */
    private AppRole selectedAppRole;

    @Bean
    protected UserProfileService userProfileService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected RestService restService;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected AppReloadService appReloadService;
    @Bean
    protected Toaster toaster;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected RoleService roleService;
    @Bean
    protected ContentRepository contentRepository;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;

    /**
     * The first click builds the selector through the factory and keeps it. Later clicks reset the
     * selected index to selectedAppRole and show the same dialog again, but only if it is not
     * already showing, so a double tap does not show it twice.
     */
    @Click(R.id.myProfileRoleButton)
    protected void onRoleButtonClick() {
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(
                    mainActivity,
                    organizationManager.getCurrentOrgId(),
                    selectedAppRole,
                    true,
                    true,
                    new RoleSelectedRunnable() {
                        @Override
                        public void run() {
                            // Takes the role exposed by the runnable, updates the button label and
                            // closes the dialog before updateRole starts its background work.
                            selectedAppRole = getAppRole();
                            roleButton.setText(selectedAppRole.getName());
                            roleSelectorDialog.dismiss();
                            updateRole(selectedAppRole);
                        }
                    });
        } else if (!roleSelectorDialog.isShowing()) {
            // Resyncs the highlight because selectedAppRole may have changed since the dialog was
            // last shown.
            roleSelectorDialog.setSelectedIndex(roleSelectorDialogFactory.getIndexOfAppRole(organizationManager.getCurrentOrgId(), selectedAppRole));
            roleSelectorDialog.show();
        }
    }

    /**
     * Runs off the main thread and makes no call for a null role. It also makes no call when the
     * chosen role matches the stored role for the current organization: with a stored id of 5 and
     * a chosen role id of 5, it returns at once.
     */
    @Background
    protected void updateRole(AppRole appRole) {
        if (appRole == null) {
            return;
        }

        int currentRoleId = preferencesManager.getCurrentRoleId(organizationManager.getCurrentOrgId());
        if (currentRoleId == appRole.getId()) {
            return;
        }

        // A result that succeeded but did not change anything leaves the screen as it is; only a
        // real change triggers the reload below.
        RoleUpdateResult roleUpdateResult = roleService.updateRole(appRole, organizationManager.getCurrentOrgId());
        if (roleUpdateResult.isSuccess()) {
            if (roleUpdateResult.isChanged()) {
                // Controls are disabled before the reload starts, so nothing further can be tapped
                // while the app restarts.
                disableButtons();
                // disable main menu as well
                mainActivity.disableMenu();
                // reload app.
                appReloadService.reloadApp(mainActivity);
            }
        } else {
            // A failure shows the error message from the service; the button label keeps the role
            // the user picked.
            toaster.showToast(roleUpdateResult.getErrorMessage());
        }
    }

    /**
     * Only the login, role and change-password buttons are disabled here; the update and log-out
     * buttons keep their state.
     */
    @UiThread
    protected void disableButtons() {
        loginButton.setEnabled(false);
        roleButton.setEnabled(false);
        changePassword.setEnabled(false);
    }

    @AfterViews
    protected void myProfileAfterViews() {
        // Progress is shown before loading starts; the login path hides it with hideProgress, and
        // the profile path hides it with a broadcast in setupProfileView.
        mainActivity.showProgress();
        init();
    }

    @Background
    protected void init() {
        // A null profile means no user is available, so the login prompt is shown instead.
        userProfileModel = userProfileService.getLatestUserProfile();

        if (null == userProfileModel) {
            initForLogin();
        } else {
            initForProfile();
        }
    }

    @UiThread
    protected void initForLogin() {
        // When the fragment is paused, the views are left untouched.
        if (paused) {
            return;
        }

        loginButton.setTextColor(organizationManager.getAppTheme().getButtonColor());

        myProfileContainer.setVisibility(View.GONE);
        loginContainer.setVisibility(View.VISIBLE);

        mainActivity.hideProgress();
    }

    @UiThread
    protected void initForProfile() {
        if (paused) {
            return;
        }

        loginContainer.setVisibility(View.GONE);
        myProfileContainer.setVisibility(View.VISIBLE);

        initProfileView();
    }

    private void initProfileView() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // The theme is applied to the profile container before its fields are filled.
        appThemeService.setTheme(myProfileContainer);
        setupProfileView(userProfileModel);
    }

    /**
     * Searches the connected organizations in order for the one whose id matches the current
     * organization. It returns null when the list is null or has no match.
     */
    private ConnectedOrganizationModel getConnectedOrganization(final UserProfileModel userProfileModel) {
        if (userProfileModel.getConnectedOrganizations() != null) {
            for (ConnectedOrganizationModel co : userProfileModel.getConnectedOrganizations()) {
                if (co.getOrgId() == organizationManager.getCurrentOrgId()) {
                    return co;
                }
            }
        }
        return null;
    }

    @UiThread
    protected void setupProfileView(final UserProfileModel userProfileModel) {
        if (paused) {
            return;
        }

        final AppUserProfileModel appProfile = userProfileModel.getAppProfile();

        // A profile without an app profile falls back to the login view.
        if (appProfile == null) {
            initForLogin();
            return;
        }

        // editing is allowed only online and when the profile permits changes
        final boolean hasNetwork = networkCheckerService.hasNetwork();
        // For example, when online and the profile does not forbid changes, edit is true; when
        // offline, the name fields stay read-only and the update button is not revealed.
        final boolean edit = hasNetwork && !appProfile.isForbidChanges();

        userName.setText(userProfileModel.getUserName());

        firstNameEditor.setText(appProfile.getFirstName());
        firstNameEditor.setEnabled(edit);

        lastNameEditor.setText(appProfile.getLastName());
        lastNameEditor.setEnabled(edit);

        // role stuff
        ConnectedOrganizationModel connectedOrganizationModel = getConnectedOrganization(userProfileModel);

        // When the current organization is connected, the role button follows that organization's
        // forbid-change-role flag, regardless of the network; otherwise it follows edit.
        if (null != connectedOrganizationModel) {
            roleButton.setText(connectedOrganizationModel.getRoleName());
            roleButton.setEnabled(!connectedOrganizationModel.isForbidChangeRole());

            // init selectedAppRole with current role
            for (AppRole appRole : organizationManager.getAppSettings().getAuthOptions().getAllRoles()) {
                if (appRole.getId() == connectedOrganizationModel.getRoleId()) {
                    selectedAppRole = appRole;
                    break;
                }
            }
        } else {
            roleButton.setEnabled(edit);
        }

        // The update button is only ever revealed here, never hidden, so when edit is false its
        // visibility comes from the layout.
        if (edit) {
            updateButton.setVisibility(View.VISIBLE);
        }

        if (userProfileModel.isDisablePasswordChange()) {
            changePassword.setVisibility(View.GONE);
        } else {
            changePassword.setVisibility(View.VISIBLE);
        }

        logOutButton.setVisibility(View.VISIBLE);

        // Matches the show broadcast sent in initProfileView.
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    /**
     * Fetches the profile again with getUserProfile to get the user name for the request, then
     * builds the update from the editor texts.
     */
    @Background
    protected void updateProfile() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        UserProfileModel userProfileModel = userProfileService.getUserProfile();
        if (userProfileModel == null) {
            // This method runs on a background thread, so re-enabling the button is posted to the
            // view's UI thread.
            updateButton.post(new Runnable() {
                @Override
                public void run() {
                    updateButton.setEnabled(true);
                }
            });
            toaster.showToast(R.string.something_went_wrong_try_again);
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }
        final UpdateAppProfile appProfile = new UpdateAppProfile();
        appProfile.setFirstName(firstNameEditor.getText().toString());
        appProfile.setLastName(lastNameEditor.getText().toString());
        appProfile.setUserName(userProfileModel.getUserName());

        // Stays null when the request throws; the exception is only printed, and the null result
        // is passed on.
        ApiOperationResult operationResult = null;
        try {
            operationResult = restService.instance().updateAppProfile(appProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        onUpdateProfileFinished(operationResult);
    }

    @UiThread
    protected void onUpdateProfileFinished(ApiOperationResult operationResult) {
        if (paused) {
            return;
        }

        updateButton.setEnabled(true);
        if (operationResult == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        if (operationResult.isSuccess()) {
            toaster.showToast(R.string.profile_update_success);
        } else {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    @Click(R.id.myProfileUpdateButton)
    protected void onUpdateProfileClick(View button) {
        // When there is no network, the check shows its own toast and the button stays enabled.
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        // Disabled before the background call so repeated taps cannot send duplicate updates;
        // onUpdateProfileFinished or the null-profile branch re-enables it.
        button.setEnabled(false);
        updateProfile();
    }

    @Click(R.id.myProfileLogOutButton)
    protected void onLogOutButtonClick(final View button) {
        // The button stays disabled while the confirmation is open. The dialog cannot be
        // cancelled, so only Yes or No closes it, and only No re-enables the button.
        button.setEnabled(false);

        new AlertDialog.Builder(mainActivity)
                .setCancelable(false)
                .setTitle(getString(R.string.are_you_sure))
                .setMessage(getString(R.string.log_out_long))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
                        // After Yes, the button stays disabled while logout runs.
                        logout();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        button.setEnabled(true);
                    }
                }).show();

    }

    @Background
    protected void logout() {
        AppLogout appLogout = new AppLogout();
        appLogout.setDeviceType(2);
        appLogout.setDeviceId(firebaseTokenService.getToken());
        appLogout.setUserName(userProfileModel.getUserName());
        appLogout.setOrgId(organizationManager.getCurrentOrgId());
        appLogout.setSiteId(deploymentConfiguration.getSiteId());

        ApiOperationResult operationResult = null;

        try {
            operationResult = restService.instance().logout(appLogout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((operationResult == null) || !operationResult.isSuccess()) {
            toaster.showToast(R.string.something_went_wrong_try_again);
            return;
        }

        // Bus subscribers to LogoutEvent handle what follows a successful logout.
        Bus.post(new LogoutEvent());
    }

    @Click(R.id.myProfileChangePasswordButton)
    protected void onChangePasswordButtonClick(View button) {
        // The button stays disabled until closeChangePasswordDialog re-enables it.
        button.setEnabled(false);
        showChangePasswordDialog();
    }

    @UiThread
    protected void showChangePasswordDialog() {
        if (paused) {
            return;
        }

        // Dismisses any earlier instance so that only one change-password dialog is open at a
        // time.
        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }

        changePasswordDialog = new Dialog(mainActivity, R.style.fullscreenDialog);
        ChangePasswordDialog changePasswordDialogView = ChangePasswordDialog_.build(mainActivity);
        changePasswordDialog.setContentView(changePasswordDialogView);
        // The dialog cannot be cancelled, so it closes through the ChangePasswordFinishedEvent
        // path.
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.show();
    }

    @Click(R.id.loginButton)
    protected void onLoginClick(final View button) {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        button.setEnabled(false);

        // open the login screen
        final Intent intent = LoginActivity_
                .intent(this)
                .openedFromMyProfile(true)
                .startOrgId(organizationManager.getCurrentOrgId())
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).get();
        startActivity(intent);

        // ensure nobody ever leaves the login button disabled
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Re-enables the button after 1000 ms on the main looper, whatever the login outcome, so a
        // failed or abandoned login cannot leave it disabled.
        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (button != null) {
                            button.setEnabled(true);
                        }
                    }
                }, 1000);
    }

    /**
     * Delivered only while the fragment is registered on the Bus, which is between onResume and
     * onPause; the work is handed to a UI-thread method.
     */
    @Subscribe
    public void onChangePasswordFinished(ChangePasswordFinishedEvent event) {
        closeChangePasswordDialog();
    }

    @UiThread
    protected void closeChangePasswordDialog() {
        if (paused) {
            return;
        }

        // Closes the dialog and re-enables the change-password button that was disabled on click.
        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }
        changePassword.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The main activity's touch-event flag is set on resume and cleared again in onPause.
        mainActivity.disableTouchEventHandling = true;

        // Registration here pairs with unregistration in onPause, so events are handled only while
        // the fragment is resumed.
        Bus.register(this);
        // The fade-out posted here is reversed by the fade-in event posted in onDestroy.
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
    }

    @Override
    public void onPause() {
        super.onPause();

        mainActivity.disableTouchEventHandling = false;

        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }
}
