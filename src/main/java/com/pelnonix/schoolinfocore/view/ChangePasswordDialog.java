/*
 * Form view that asks for the old password and the new one twice, checks the fields locally and
 * then sends them through the REST service. A click disables the submit button and runs
 * changePassword on a background thread. Each failure path re-enables the button through a
 * UI-thread call. Success and cancel both post ChangePasswordFinishedEvent on the bus for a
 * listener to handle.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_change_password)
public class ChangePasswordDialog extends LinearLayout {
    @Bean
    protected RestService restService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected Toaster toaster;

    @ViewById(R.id.changePasswordContainer)
    protected SiaShadowLayout container;
    @ViewById(R.id.changePasswordOldPassword)
    protected EditText oldPassword;
    @ViewById(R.id.changePasswordNewPassword)
    protected EditText newPassword;
    @ViewById(R.id.changePasswordConfirmPassword)
    protected EditText confirmPassword;
    @ViewById(R.id.changePasswordChangePasswordButton)
    protected Button changePasswordButton;
    @ViewById(R.id.changePasswordCancelButton)
    protected Button cancelButton;

    private Context context;

    public ChangePasswordDialog(Context context) {
        super(context);
        this.context = context;
    }

    @AfterViews
    protected void afterViewsChangePasswordDialog() {
        // Runs once the layout's views are bound, so container is set when the theme is applied.
        appThemeService.setTheme(container);
    }

    @Click(R.id.changePasswordChangePasswordButton)
    protected void onChangePasswordClick() {
        // Disabled before the background work starts, so repeated taps cannot send a second
        // request while one is running.
        changePasswordButton.setEnabled(false);
        changePassword();
    }

    @Click(R.id.changePasswordCancelButton)
    protected void onCancelButtonClick() {
        // The cancel button stays disabled afterward, because nothing in this view enables it
        // again.
        cancelButton.setEnabled(false);
        Bus.post(new ChangePasswordFinishedEvent());
    }

    @Background
    protected void changePassword() {
        String oldPw = oldPassword.getText().toString();
        String newPw = newPassword.getText().toString();
        String confirmPw = confirmPassword.getText().toString();
        ApiOperationResult result = null;
        String errorString = null;

        // Checks run in order and only the first failure is reported. For example, if the old and
        // new fields are both empty, only the old-password message appears.
        if (StringUtils.isNullOrEmpty(oldPw)) {
            errorString = "Please enter your old password";
        } else if (StringUtils.isNullOrEmpty(newPw)) {
            errorString = "Please enter your new password";
        } else if (StringUtils.isNullOrEmpty(confirmPw)) {
            errorString = "Please enter your confirm password";
        } else if (!newPw.equals(confirmPw)) {
            errorString = "Password does not match the confirm password";
        }

        if (errorString != null) {
            toaster.showToast(errorString);
            enableChangePasswordButton();
            return;
        }

        // Any exception from building the request or making the call is printed and leaves result
        // null, which falls through to the generic error toast.
        try {
            ChangePassword model = new ChangePassword(oldPw, newPw);
            result = restService.instance().changePassword(model);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null) {
            // On success the submit button is left disabled and the finished event is posted. A
            // failed result shows the server's message and continues to the re-enable step.
            if (result.isSuccess()) {
                toaster.showToast("Password changed");
                Bus.post(new ChangePasswordFinishedEvent());
                return;
            } else {
                toaster.showToast(result.getMessage());
            }
        } else {
            toaster.showToast("Unknown error, please try again later");
        }

        // Re-enabling goes through the UI-thread method because this code runs on a background
        // thread.
        enableChangePasswordButton();
    }

    @UiThread
    protected void enableChangePasswordButton() {
        changePasswordButton.setEnabled(true);
    }
}
