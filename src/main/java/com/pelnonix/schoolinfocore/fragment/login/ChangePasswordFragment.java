/*
 * Lets a user set a new password. A button click checks the two fields, then a background call
 * sends the stored current password and the new one to the REST service. On success it records
 * login info for the current organization and hands control to the login activity; on failure it
 * shows the server's message or a generic one. A shared in-progress flag is set on click and
 * cleared when validation fails or the background call ends, so a second submission cannot start
 * while one is running.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.support.v7.widget.AppCompatEditText;
import android.widget.Button;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_password)
public class ChangePasswordFragment extends LoginFragmentBase {
    @ViewById(R.id.changePasswordInfo)
    protected TextView info;
    @ViewById(R.id.changePasswordPassword)
    protected AppCompatEditText password;
    @ViewById(R.id.changePasswordConfirmPassword)
    protected AppCompatEditText confirmPassword;
    @ViewById(R.id.changePasswordButton)
    protected Button changePasswordButton;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected RestService restService;
    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * True from a click until validation fails or the background request ends; clicks while it is
     * set are ignored.
     */
    private boolean changePasswordInProgress;

    @AfterViews
    protected void changePasswordFragmentAfterViews() {
        if (paused)
            return;

        info.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
        appThemeService.setLoginButtonTheme(changePasswordButton, true);

        appThemeService.setLoginEditText(password);
        appThemeService.setLoginEditText(confirmPassword);
    }

    @Click(R.id.changePasswordButton)
    protected void changePasswordClick() {
        if (changePasswordInProgress || paused)
            return;

        // Set before validation so that a rapid second click returns at once instead of starting a
        // parallel request.
        changePasswordInProgress = true;

        boolean hasValidationError = false;

        String passwordStr = password.getText().toString();
        String confirmPasswordStr = confirmPassword.getText().toString();

        // An empty field fails, and so does a value equal to the stored login password, which
        // means the old password cannot be reused.
        if (StringUtils.isNullOrEmpty(passwordStr)) {
            password.setError("Enter your New Password");
            hasValidationError = true;
        } else if (passwordStr.equals(preferencesManager.getLoginPassword())) {
            password.setError("New Password has to be different");
            hasValidationError = true;
        } else {
            // Clearing the error here removes a message left over from an earlier failed attempt.
            password.setError(null);
        }

        if (StringUtils.isNullOrEmpty(confirmPasswordStr)) {
            confirmPassword.setError("Enter Confirm Password");
            hasValidationError = true;
        } else if (!confirmPasswordStr.equals(passwordStr)) {
            confirmPassword.setError("Confirm Password doesn't match");
            hasValidationError = true;
        } else {
            confirmPassword.setError(null);
        }

        // When validation passes, the flag stays set, and changePassword clears it after the
        // request completes.
        if (hasValidationError)
            changePasswordInProgress = false;
        else
            changePassword();
    }

    @Background
    protected void changePassword() {
        loginActivity.showProgress();

        ApiOperationResult result = null;
        try {
            // The stored login password is used as the current one, and the new one is read from
            // the field again rather than taken from passwordStr.
            ChangePassword changePassword = new ChangePassword(
                    preferencesManager.getLoginPassword(),
                    password.getText().toString()
            );
            result = restService.instance().changePassword(changePassword);
        } catch (Exception e) {
            // An exception leaves result null, which leads to the failure branch below with the
            // generic message.
            e.printStackTrace();
        }

        if (result != null && result.isSuccess()) {
            preferencesManager.setLoginInfo(organizationManager.getCurrentOrgId(), true, false);
            loginActivity.startActivity();
        } else {
            String genericMessage = getString(R.string.something_went_wrong_try_again);
            // For example, a failed result with an empty message shows the generic string, while a
            // result that carries a message shows that text instead.
            String message = result != null && !StringUtils.isNullOrEmpty(result.getMessage()) ? result.getMessage() : genericMessage;
            loginActivity.showMessage(message);
        }

        loginActivity.hideProgress();
        changePasswordInProgress = false;
    }
}
