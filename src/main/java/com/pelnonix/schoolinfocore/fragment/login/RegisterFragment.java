/*
 * Collects email, password, password confirmation, first and last name and a role for a new
 * account, checks them on the UI thread, then sends a registration request from a background
 * thread. A register tap runs the field checks, and only if every field passes does register()
 * confirm a role was chosen, build RegistrationParams with the current organization id, site id
 * and push token, and call the REST service. A successful result's AuthData goes to the login
 * activity, while failures reach the error view through the UI-thread helpers. The
 * registrationInProgress flag spans both threads and blocks repeat submissions until an attempt
 * ends.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a subclass that inflates fragment_register, injects the beans and
 * views and binds the click handlers below.
 */
@EFragment(R.layout.fragment_register)
public class RegisterFragment extends LoginFragmentBase {

    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.registerError)
    protected TextView errorView;
    @ViewById(R.id.registerEmail)
    protected AppCompatEditText email;
    @ViewById(R.id.registerPassword)
    protected AppCompatEditText password;
    @ViewById(R.id.registerConfirmPassword)
    protected AppCompatEditText confirmPassword;
    @ViewById(R.id.registerFirstName)
    protected AppCompatEditText firstName;
    @ViewById(R.id.registerLastName)
    protected AppCompatEditText lastName;
    @ViewById(R.id.registerRoleButton)
    protected Button roleButton;

    @ViewById(R.id.registerRegisterButton)
    protected Button registerButton;
    @ViewById(R.id.registerBackButton)
    protected Button backButton;

    /**
     * Stays null until the user picks a role in the dialog, and register() refuses to send while
     * it is null.
     */
    private AppRole selectedAppRole;
    /**
     * Built lazily on the first role-button tap, then reused and dismissed in onDestroy.
     */
    private MaterialDialog roleSelectorDialog;

    /**
     * Set on a register tap and cleared after a validation failure, a missing role or the end of
     * the network call, so only one attempt runs at a time.
     */
    private boolean registrationInProgress;

    @Click(R.id.registerRegisterButton)
    protected void registerClick() {

        // Taps are ignored while an attempt is running or the fragment is paused.
        if (registrationInProgress || paused)
            return;

        registrationInProgress = true;

        clearError();

        // Every field is checked instead of stopping at the first failure, so all messages appear
        // at once.
        boolean hasError = false;

        if (StringUtils.isNullOrEmpty(email.getText())) {
            email.setError("Enter your Email");
            hasError = true;
        } else if (!StringUtils.isValidEmail(email.getText())) {
            email.setError("Invalid Email");
            hasError = true;
        } else {
            // A null error clears any message left from an earlier attempt.
            email.setError(null);
        }

        if (StringUtils.isNullOrEmpty(password.getText())) {
            password.setError("Enter your Password");
            hasError = true;
        } else {
            password.setError(null);
        }

        if (StringUtils.isNullOrEmpty(confirmPassword.getText())) {
            confirmPassword.setError("Enter Confirm Password");
            hasError = true;
        } else if (!confirmPassword.getText().toString().equals(password.getText().toString())) {
            confirmPassword.setError("Confirm Password doesn't match");
            hasError = true;
        } else {
            confirmPassword.setError(null);
        }

        if (StringUtils.isNullOrEmpty(firstName.getText())) {
            firstName.setError("Enter your First Name");
            hasError = true;
        } else {
            firstName.setError(null);
        }

        if (StringUtils.isNullOrEmpty(lastName.getText())) {
            lastName.setError("Enter your Last Name");
            hasError = true;
        } else {
            lastName.setError(null);
        }

        // The role is not checked here; register() handles a missing role and clears the flag
        // itself.
        if (hasError) {
            registrationInProgress = false;
        } else {
            register();
        }
    }

    @Click(R.id.registerBackButton)
    protected void onBackClick() {
        loginActivity.goToHome();
    }

    @Click(R.id.registerRoleButton)
    protected void onRoleButtonClick() {
        // The first tap builds and shows the dialog through the factory, and later taps re-show
        // that same dialog with the current role preselected.
        if (roleSelectorDialog == null) {
            RoleSelectedRunnable roleSelectedRunnable = new RoleSelectedRunnable() {
                @Override
                public void run() {
                    // The callback stores the chosen role, shows its name on the button and
                    // restores the normal text colour, undoing the red set by showRoleError.
                    RegisterFragment.this.selectedAppRole = getAppRole();
                    RegisterFragment.this.roleButton.setText(RegisterFragment.this.selectedAppRole.getName());
                    RegisterFragment.this.roleButton.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
                    roleSelectorDialog.dismiss();
                }
            };

            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(loginActivity, organizationManager.getCurrentOrgId(), roleSelectedRunnable);
        } else if (!roleSelectorDialog.isShowing()) {
            roleSelectorDialog.setSelectedIndex(roleSelectorDialogFactory.getIndexOfAppRole(organizationManager.getCurrentOrgId(), selectedAppRole, true));
            roleSelectorDialog.show();
        }
    }

    @AfterViews
    protected void registerFragmentAfterViews() {
        // Theming is skipped while paused.
        if (paused)
            return;

        appThemeService.setLoginEditText(email);
        appThemeService.setLoginEditText(password);
        appThemeService.setLoginEditText(confirmPassword);
        appThemeService.setLoginEditText(firstName);
        appThemeService.setLoginEditText(lastName);

        appThemeService.setLoginButtonTheme(registerButton, true);
        appThemeService.setLoginButtonTheme(backButton);

        // Resets the role button to the select-your-role prompt in the theme's navbar text colour.
        roleButton.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
        roleButton.setText(R.string.select_your_role);
    }

    @UiThread
    protected void showRoleError() {
        // A missing role is signalled only by turning the button text red; no message is shown.
        roleButton.setTextColor(ContextCompat.getColor(loginActivity, R.color.text_input_error));
    }

    @Background
    protected void register() {

        // With no role chosen nothing is sent, and the flag is cleared so the user can pick a role
        // and tap register again.
        if (selectedAppRole == null) {
            showRoleError();
            registrationInProgress = false;
            return;
        }

        try {
            // Besides the form fields, the request carries the current organization id, the
            // deployment's site id, the push token and the chosen role's id.
            RegistrationParams params =
                    new RegistrationParams(
                            password.getText().toString(),
                            confirmPassword.getText().toString(),
                            email.getText().toString(),
                            firstName.getText().toString(),
                            lastName.getText().toString(),
                            organizationManager.getCurrentOrgId(),
                            deploymentConfiguration.getSiteId(),
                            firebaseTokenService.getToken(),
                            selectedAppRole.getId());

            GenericApiOperationResult<AuthData> apiOperationResult = restService.instance().register(params);

            // A null or unsuccessful result shows the server's message when it is non-empty; for
            // example, a failed result with an empty message shows the generic try-again string.
            if (apiOperationResult == null || !apiOperationResult.isSuccess()) {
                String defaultMessage = getString(R.string.something_went_wrong_try_again);
                showError((apiOperationResult == null || StringUtils.isNullOrEmpty(apiOperationResult.getMessage()) ? defaultMessage : apiOperationResult.getMessage()));
            } else {
                showMessage("Registration completed!");
                // The returned AuthData is passed on tagged as AuthSource.SIA, and the login
                // activity takes over from here.
                loginActivity.onLoginSucceeded(apiOperationResult.getResult(), AuthSource.SIA);
            }
        } catch (Exception ex) {
            // Any exception, from building the params or from the call, ends in the generic error,
            // so the flag below is still cleared.
            ex.printStackTrace();
            showError(getString(R.string.something_went_wrong_try_again));
        }

        // Reached on every path after the role check, which lets the register button work again.
        registrationInProgress = false;
    }

    @UiThread
    protected void showError(String error) {
        // No UI changes are made while paused.
        if (paused)
            return;
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void clearError() {
        if (paused)
            return;
        errorView.setVisibility(View.GONE);
        errorView.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it is not left showing after the fragment is destroyed, and
        // is nulled so a later tap builds a new one.
        if (roleSelectorDialog != null) {
            roleSelectorDialog.dismiss();
            roleSelectorDialog = null;
        }
    }
}
