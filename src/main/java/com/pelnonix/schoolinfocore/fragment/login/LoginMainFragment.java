/*
 * Drives the main sign-in page. After binding, it themes the fields and buttons with the org's
 * navbar colours, prefills the last user name, and shows only the sign-in routes allowed by the
 * activity's AuthOptions. A login tap checks both fields and the network, locks the controls and
 * runs startLogin in the background. startLogin either hands the auth data to the activity or
 * shows an error through the UI-thread helpers. The other buttons delegate to LoginActivity, the
 * browser, the help dialog or the saved-schools activity. A bus subscription, live from onStart to
 * onStop, shows errors the activity posts.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.SignInButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.event.LoginErrorEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LoginResult;
import com.pelnonix.schoolinfocore.service.LoginService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView;
import com.pelnonix.schoolinfocore.view.LoginHelpDialogContentView_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * First page of the login pager: user name and password sign-in, plus the ways around it (Google,
 * Clever, registration, skip, help, forgot password and My Schools) that the org's auth options
 * allow.
 */
@EFragment(R.layout.fragment_login_main)
public class LoginMainFragment extends LoginFragmentBase {

    @ViewById(R.id.loginUsername)
    protected AppCompatEditText username;
    @ViewById(R.id.loginPassword)
    protected AppCompatEditText password;
    @ViewById(R.id.loginError)
    protected TextView loginError;
    @ViewById(R.id.loginLoginButton)
    protected Button loginButton;
    @ViewById(R.id.loginForgotPasswordButton)
    protected Button forgotPasswordButton;
    @ViewById(R.id.loginOrText)
    protected TextView orText;
    @ViewById(R.id.loginExternalAuthContainer)
    protected LinearLayout externalAuthContainer;
    @ViewById(R.id.googleSignInButton)
    protected SignInButton googleSignInButton;
    @ViewById(R.id.loginLoginWithCleverButton)
    protected ImageButton loginWithCleverButton;
    @ViewById(R.id.bottomSection)
    protected LinearLayout bottomSection;
    @ViewById(R.id.loginRegisterText)
    protected TextView registerText;
    @ViewById(R.id.loginRegisterButton)
    protected Button registerButton;
    @ViewById(R.id.loginBottomSeparator)
    protected View bottomSeparator;
    @ViewById(R.id.loginSkipButton)
    protected Button skipButton;
    @ViewById(R.id.loginMySchoolsButton)
    protected Button mySchoolsButton;
    @ViewById(R.id.loginHelpButton)
    protected Button helpButton;

    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected LoginService loginService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected RestService restService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected Toaster toaster;

    /**
     * Set when a sign-in is accepted and cleared when startLogin ends, so repeated taps send one
     * request.
     */
    private boolean loginInProgress;

    /**
     * Kept so that a second help tap is ignored while this dialog is showing, and so that
     * onDestroy can dismiss it.
     */
    private MaterialDialog helpDialog;

    @AfterViews
    protected void loginMainFragmentAfterViews() {
        // All theming and visibility work is skipped while paused. This relies on the base class
        // clearing paused at view creation.
        if (paused)
            return;

        // The navbar text colour is applied to the "or" text and the register prompt.
        int textColor = organizationManager.getAppTheme().getNavbarTextColor();

        appThemeService.setLoginEditText(username);
        appThemeService.setLoginEditText(password);
        appThemeService.setLoginButtonTheme(loginButton, true);
        appThemeService.setLoginButtonTheme(registerButton);
        appThemeService.setLoginSecondaryButton(forgotPasswordButton);
        appThemeService.setLoginSecondaryButton(skipButton);
        appThemeService.setLoginSecondaryButton(mySchoolsButton);
        appThemeService.setLoginSecondaryButton(helpButton);
        orText.setTextColor(textColor);
        registerText.setTextColor(textColor);
        bottomSeparator.setBackgroundColor(appThemeService.getLoginSeparatorColor());

        // The last user name that signed in here is offered again.
        username.setText(preferencesManager.getLastLoginName());

        // The activity creates the pager only once the auth options are loaded.
        AuthOptions authOptions = loginActivity.getAuthOptions();
        // Each flag controls its own button, and either flag is enough to show the container and
        // the "or" text. For example, Google off and Clever on shows the container holding only
        // the Clever button.
        boolean google = authOptions.isGoogleEnabled();
        boolean clever = authOptions.canUseCleverLogin();

        googleSignInButton.setVisibility(google ? View.VISIBLE : View.GONE);
        loginWithCleverButton.setVisibility(clever ? View.VISIBLE : View.GONE);
        externalAuthContainer.setVisibility(google || clever ? View.VISIBLE : View.GONE);
        orText.setVisibility(google || clever ? View.VISIBLE : View.GONE);

        // Registration shows or hides its prompt and its button together. The forgot-password
        // check is inverted because that option is phrased as hiding.
        registerText.setVisibility(authOptions.isRegistrationEnabled() ? View.VISIBLE : View.GONE);
        registerButton.setVisibility(authOptions.isRegistrationEnabled() ? View.VISIBLE : View.GONE);
        forgotPasswordButton.setVisibility(authOptions.isHideForgotPassword() ? View.GONE : View.VISIBLE);
        skipButton.setVisibility(authOptions.isCanSkipLogin() ? View.VISIBLE : View.GONE);

        // My Schools leads back to the saved schools, which a standalone app does not have.
        boolean hasSchools = deploymentConfiguration.getAppType() != DeploymentConfiguration.AppType.STANDALONE
                && !preferencesManager.getSavedOrganizations().isEmpty();
        mySchoolsButton.setVisibility(hasSchools ? View.VISIBLE : View.GONE);

        // Removes any error text left from an earlier view of this page.
        clearError();
    }

    @Click(R.id.loginLoginButton)
    protected void onLoginClick() {
        // loginInProgress blocks a second request while startLogin runs. Only the end of
        // startLogin resets it.
        if (loginInProgress || paused)
            return;

        clearError();

        boolean hasError = false;

        // Both fields are checked before returning, so both errors show at once. For example, with
        // both fields empty, each field gets its own error.
        if (StringUtils.isNullOrEmpty(username.getText())) {
            username.setError("Enter your Username");
            hasError = true;
        } else {
            username.setError(null);
        }

        if (StringUtils.isNullOrEmpty(password.getText())) {
            password.setError("Enter your Password");
            hasError = true;
        } else {
            password.setError(null);
        }

        // The network is checked only when both fields are filled, because || stops at the first
        // true. A false result returns here with the controls unchanged.
        if (hasError || !networkCheckerService.checkNetworkAndShowToast())
            return;

        // The flag is set before startLogin starts, so later taps are turned away by the check
        // above.
        loginInProgress = true;
        Utils.hideKeyboard(loginActivity);
        toggleControls(false);
        startLogin();
    }

    /**
     * Signs in against the token endpoint. On success the typed password is kept for the forced
     * password change and the activity finishes the login; otherwise the server's error is shown.
     */
    @Background
    protected void startLogin() {
        loginActivity.showProgress();

        // The user name is trimmed but the password is used exactly as typed. For example, " ann "
        // is sent as "ann", and a trailing space in a password is kept.
        String userName = username.getText().toString().trim();
        String userPassword = password.getText().toString();

        LoginResult result = null;
        // Any exception from login leaves result null, which takes the failure branch below.
        try {
            result = loginService.login(userName, userPassword, organizationManager.getCurrentOrgId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success needs a non-null result that reports success. Every other case, a null result
        // included, is treated as a failure.
        if (result != null && result.isSuccess()) {
            preferencesManager.setLoginPassword(userPassword);
            loginActivity.onLoginSucceeded(result.getAuthData(), AuthSource.SIA);
        } else {
            String message = null;
            // A missing result, a missing error object and an empty description all fall back to
            // the generic try-again string. Otherwise the server's own description is shown.
            if (result != null && result.getLoginError() != null) {
                message = result.getLoginError().getError_description();
            }
            showError(StringUtils.isNullOrEmpty(message) ? getString(R.string.something_went_wrong_try_again) : message);
            // The success branch does not call hideProgress here.
            loginActivity.hideProgress();
        }

        // Both outcomes re-enable the controls and then clear the flag, after the result has been
        // handled.
        toggleControls(true);
        loginInProgress = false;
    }

    /**
     * The Clever, Google, skip and register taps are forwarded unchanged to the activity, which
     * runs those flows.
     */
    @Click(R.id.loginLoginWithCleverButton)
    protected void loginWithCleverClick() {
        loginActivity.goToCleverLogin();
    }

    @Click(R.id.googleSignInButton)
    protected void googleSignInClick() {
        loginActivity.startGoogleSignIn();
    }

    @Click(R.id.loginSkipButton)
    protected void onSkipLoginClick() {
        loginActivity.onSkipLogin();
    }

    @Click(R.id.loginRegisterButton)
    protected void onRegisterClick() {
        loginActivity.goToRegister();
    }

    /**
     * Shows the org's login help (HTML; mail and phone links work), or the default text.
     */
    @Click(R.id.loginHelpButton)
    protected void onHelpClick() {
        if (helpDialog != null && helpDialog.isShowing())
            return;

        String loginHelp = loginActivity.getAuthOptions().getLoginHelp();
        // An org with no help text gets the app's default help string instead.
        if (StringUtils.isNullOrEmpty(loginHelp)) {
            loginHelp = getString(R.string.default_login_help_text);
        }

        int navbarColor = organizationManager.getAppTheme().getNavbarColor();
        // SRC_IN keeps the icon's shape and fills it with the navbar colour.
        Drawable drawable = ContextCompat.getDrawable(loginActivity, R.drawable.info_icon);
        drawable.setColorFilter(navbarColor, PorterDuff.Mode.SRC_IN);

        // The content view is built before the dialog but loaded after it, because load takes the
        // dialog itself.
        LoginHelpDialogContentView dialogContentView = LoginHelpDialogContentView_.build(loginActivity);

        helpDialog = new MaterialDialog.Builder(loginActivity)
                .icon(drawable)
                .customView(dialogContentView, true)
                .cancelable(true)
                .build();

        dialogContentView.load(loginActivity, helpDialog, loginHelp, navbarColor);

        helpDialog.show();
    }

    /**
     * The server's password reset page opens in the browser.
     */
    @Click(R.id.loginForgotPasswordButton)
    protected void onForgotPasswordClick() {
        Utils.openUrlInBrowser(loginActivity, UrlUtils.getAbsoluteUrl("Account/ForgotPassword"));
    }

    /**
     * Leaves the login for the list of saved schools of the district or the portal.
     */
    @Click(R.id.loginMySchoolsButton)
    protected void onMySchoolsClick() {
        Utils.hideKeyboard(loginActivity);

        Intent intent;
        // Multi-site apps go to the district org list. Every other app type goes to the portal
        // list, though the button is already hidden for standalone apps.
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
            intent = DistrictOrganizationsActivity_.intent(loginActivity).get();
        } else {
            intent = PortalAppOrganizationsActivity_.intent(loginActivity).get();
        }
        // CLEAR_TOP and NEW_TASK, together with the finish below, leave the org list on screen
        // with the login activity gone.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        loginActivity.finish();
    }

    /**
     * Posted by the activity when the signed-in account is denied access to the org.
     */
    @Subscribe
    public void onLoginError(LoginErrorEvent event) {
        // Only delivered between onStart and onStop. showError drops the message while paused.
        showError(event.getMessage());
    }

    @UiThread
    protected void toggleControls(boolean isEnabled) {
        // Forgot password, help and My Schools are not in this list, so they stay usable while a
        // login runs.
        if (paused)
            return;
        username.setEnabled(isEnabled);
        password.setEnabled(isEnabled);
        loginButton.setEnabled(isEnabled);
        googleSignInButton.setEnabled(isEnabled);
        loginWithCleverButton.setEnabled(isEnabled);
        registerButton.setEnabled(isEnabled);
        skipButton.setEnabled(isEnabled);
    }

    @UiThread
    protected void showError(String error) {
        // The view may be gone by the time this posted call runs, so nothing is touched while
        // paused.
        if (paused)
            return;
        loginError.setText(error);
        loginError.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void clearError() {
        if (paused)
            return;
        loginError.setVisibility(View.GONE);
        loginError.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Controls stay disabled after a resume that happens mid-login, because startLogin
        // re-enables them itself when it ends.
        if (!loginInProgress)
            toggleControls(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bus.register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no event is delivered to a stopping fragment.
        Bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still on screen is dismissed here, and the reference dropped, so it does not
        // outlive the fragment.
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
    }
}
