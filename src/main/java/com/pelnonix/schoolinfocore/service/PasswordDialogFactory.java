/*
 * Compares the current organization's configured password with the one stored for it, and shows
 * the entry dialog on the UI thread when they differ. showDialogIfNeeded fills the activity,
 * settings and expected password fields that the dialog and its callbacks read later, so it must
 * run first. A correct entry is saved under the current org id, so the next check passes without a
 * dialog.
 */
package com.pelnonix.schoolinfocore.service;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.PasswordDialogClosedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.PasswordOptions;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * The organization password gate. When the app settings ask for a password and the one stored for
 * the organization does not match, a dialog asks for it; the right password is stored and
 * PasswordDialogClosedEvent is posted. Cancel closes the activity.
 */
@EBean
public class PasswordDialogFactory {
    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected Toaster toaster;

    /**
     * Set by showDialogIfNeeded and read by the dialog callbacks. A second call before the dialog
     * closes replaces them.
     */
    private AppCompatActivity activity;
    private AppSettings appSettings;
    private String password;

    /**
     * Returns true when the dialog is shown; it is shown later on the UI thread.
     */
    public boolean showDialogIfNeeded(AppCompatActivity activity) {
        this.activity = activity;
        this.appSettings = organizationManager.getAppSettings();

        PasswordOptions passwordOptions = appSettings != null ? appSettings.getPasswordOptions() : null;
        // No settings, the password turned off, or an empty password all mean there is no gate, so
        // false is returned and nothing is shown.
        if (passwordOptions == null || !passwordOptions.isEnabled() || StringUtils.isNullOrEmpty(passwordOptions.getPassword())) {
            return false;
        }

        password = passwordOptions.getPassword();
        // The expected password's equals is used, so a null stored password simply fails the
        // match.
        if (password.equals(preferencesManager.getOrganizationPassword(organizationManager.getCurrentOrgId()))) {
            return false;
        }

        showDialog();
        return true;
    }

    @UiThread
    protected void showDialog() {
        // Neither cancelable nor auto-dismissed, so the dialog closes only on the right password
        // or Cancel, and a wrong entry leaves it open for another try.
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .autoDismiss(false)
                .title(appSettings.getOrganizationName())
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // A wrong entry only shows the access-denied toast.
                        if (!password.equals(input.toString())) {
                            toaster.showToast(R.string.access_denied);
                            return;
                        }
                        // The password is saved before the event is posted, so subscribers
                        // reacting to PasswordDialogClosedEvent already find it stored.
                        preferencesManager.setOrganizationPassword(organizationManager.getCurrentOrgId(), password);
                        dialog.dismiss();
                        Bus.post(new PasswordDialogClosedEvent());
                    }
                })
                .positiveText(R.string.Ok)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
