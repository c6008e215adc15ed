/*
 * Runs the login screen. After startup has run, a background task picks the organization id, loads
 * its app settings and, if login is enabled, themes the header and installs the paged login
 * fragments. Public methods such as startGoogleSignIn, goToRegister and onLoginSucceeded are entry
 * points for other code. Google login goes startGoogleSignIn, onActivityResult,
 * onGoogleSignInResult, authenticateWithGoogle, onGoogleAuthSucceeded, logInWithGoogle and then
 * onLoginSucceeded, which checks membership or access before finishLogin saves state and starts
 * the organization. Methods marked @Background run on a worker thread and @UiThread ones are
 * posted to the main thread, so they share authOptions, the cached role dialog and the loaded and
 * in-progress flags across threads.
 */
package com.pelnonix.schoolinfocore.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LoginFragmentAdapter;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.LoginErrorEvent;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.OrganizationAccessResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthParams;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthResult;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.RegisterDevice;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaViewPager;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LoginActivity extends SiaActivity {

    private static final String TAG = "LoginActivity";
    /**
     * onActivityResult compares against this code to route the Google sign-in result; results with
     * any other request code only reach the superclass.
     */
    private static final int RC_GOOGLE_SIGN_IN = 1000;


    @ViewById(R.id.loginContainer)
    protected FrameLayout loginContainer;

    @ViewById(R.id.loginBackground)
    protected View background;

    @ViewById(R.id.loginHeader)
    protected LinearLayout header;

    @ViewById(R.id.loginHeaderText)
    protected AutofitTextView headerText;

    @ViewById(R.id.loginHeaderImage)
    protected ImageView headerImage;

    @ViewById(R.id.loginHeaderBottomLine)
    protected View headerBottomLine;

    @ViewById(R.id.loginProgress)
    protected LinearLayout loginProgress;

    @ViewById(R.id.loginViewPager)
    protected SiaViewPager loginViewPager;

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected DistrictSavedOrganizationService districtSavedOrganizationService;

    @Bean
    protected StartupService startupService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected RoleService roleService;

    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;

    @Bean
    protected UserProfileService userProfileService;

    /**
     * Optional organization id from the launching intent. Null or 0 lets loadAppSettings fall back
     * to the current organization, then the deployment organization, then a district lookup. In
     * startActivity it is also preferred for multi-site and portal apps.
     */
    @Extra
    protected Integer startOrgId;

    /**
     * When true, one back press on the main page closes the screen instead of two. Back is also
     * ignored while settings are still loading and a network is available.
     */
    @Extra
    protected boolean openedFromMyProfile;

    /**
     * Set when loadAppSettings finishes the layout, or when the district lookup fails; only
     * onBackPressed reads it.
     */
    private boolean loaded;

    private LoginFragmentAdapter loginFragmentAdapter;

    /**
     * Armed by the first back press on the main page and cleared by a delayed runnable 2000 ms
     * later.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Created once and then reused: later calls only reshow it if hidden, so the callback from its
     * first creation, with the account or login data it captured, stays attached. The Google flow
     * and the registration flow share this field.
     */
    private MaterialDialog roleSelectorDialog;

    /**
     * Built only in setupGoogleSignIn when Google login is enabled, so it stays null otherwise.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Null until loadAppSettings finds login enabled, and null keeps Google sign-in from starting.
     */
    private AuthOptions authOptions;
    /**
     * Stops a second sign-in intent from being launched before the first returns.
     * onGoogleSignInResult clears it.
     */
    private boolean googleSignInInProgress;

    /**
     * Returns null until app settings with login enabled have loaded.
     */
    public AuthOptions getAuthOptions() {
        return authOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the process was restored straight into this screen before the starter ran, this
        // closes the activity and relaunches the starter in a fresh cleared task. It returns
        // before setContentView, so no views are set up.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // The status bar stays hidden until setupLayout applies the login colors and shows it
        // again.
        hideStatusBar();
        setContentView(R.layout.activity_login);
        disableTouchEventHandling = true;
    }

    private void setupGoogleSignIn() {
        // Uses the same condition startGoogleSignIn checks before touching googleSignInClient, so
        // the client exists whenever a sign-in can start.
        if (authOptions != null && authOptions.isGoogleEnabled()) {
            // Configure sign-in to request an ID token and the user's email address.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_web_client_id))
                    .requestEmail()
                    .build();
            // The ID token requested here is sent to the server as the last argument of
            // GoogleLoginParams in logInWithGoogle.
            googleSignInClient = GoogleSignIn.getClient(this, gso);
        }
    }

    public void startGoogleSignIn() {
        // Ignored while auth options are not loaded, when Google is disabled, or while an earlier
        // sign-in intent has not returned.
        if (authOptions != null && authOptions.isGoogleEnabled() && !googleSignInInProgress) {
            googleSignInInProgress = true;
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result with this code goes to onGoogleSignInResult, including a cancelled one; it
        // then surfaces as an ApiException there.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            onGoogleSignInResult(data);
        }
    }

    /**
     * Second server step, run on a worker thread with the role that was resolved. Success hands
     * the AuthData to onLoginSucceeded tagged as a Google login. A thrown exception, a null result
     * or an unsuccessful result goes to googleErrorHandler with the server message when there is
     * one.
     */
    @Background
    protected void logInWithGoogle(GoogleSignInAccount googleSignInAccount, Integer roleId) {
        showProgress();

        GoogleLoginParams params = new GoogleLoginParams(
                organizationManager.getCurrentOrgId(),
                deploymentConfiguration.getSiteId(),
                roleId,
                googleSignInAccount.getEmail(),
                googleSignInAccount.getDisplayName(),
                firebaseTokenService.getToken(),
                googleSignInAccount.getIdToken());

        String errorMessage = null;
        GenericApiOperationResult<AuthData> result = null;
        try {
            // An exception is printed and leaves result null, so a network failure is handled like
            // a failed response but shows the generic message.
            result = restService.instance().googleLogin(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.isSuccess()) {
            onLoginSucceeded(result.getResult(), AuthSource.Google);
            return;
        } else {
            if (result != null) {
                errorMessage = result.getMessage();
            }
        }

        googleErrorHandler(errorMessage);
    }

    /**
     * If the server asks for a role, a selector dialog calls logInWithGoogle with the picked
     * role. If no selection is needed and no role id is given, this counts as a failure.
     */
    @UiThread
    protected void onGoogleAuthSucceeded(final GoogleSignInAccount googleSignInAccount, GoogleAuthResult result) {
        if (result.isShouldSelectRole()) {
            // Because the dialog is cached, a repeated Google attempt only reshows the first
            // dialog, and its callback still logs in with the account captured the first time.
            if (roleSelectorDialog == null) {
                roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(LoginActivity.this,
                        organizationManager.getCurrentOrgId(),
                        new RoleSelectedRunnable() {
                            @Override
                            public void run() {
                                // The role comes from the runnable's getAppRole, so
                                // logInWithGoogle runs in the background with the picked id before
                                // the dialog is dismissed.
                                logInWithGoogle(googleSignInAccount, getAppRole().getId());
                                roleSelectorDialog.dismiss();
                            }
                        });
            } else {
                if (!roleSelectorDialog.isShowing()) {
                    roleSelectorDialog.show();
                }
            }
        } else {
            if (result.getRoleId() != null) {
                logInWithGoogle(googleSignInAccount, result.getRoleId());
            } else {
                googleErrorHandler(null);
            }
        }
    }

    /**
     * First server step: sends the Firebase token, organization, site, account email, display
     * name, server auth code and Google account id to googleAuth. The params are built inside the
     * try, so a failure while building them also ends in googleErrorHandler. The result then
     * decides in onGoogleAuthSucceeded whether a role must be picked.
     */
    @Background
    protected void authenticateWithGoogle(GoogleSignInAccount googleSignInAccount) {
        showProgress();

        GoogleAuthParams params = null;
        String errorMessage = null;
        GenericApiOperationResult<GoogleAuthResult> result = null;

        try {
            params = new GoogleAuthParams(firebaseTokenService.getToken(),
                    organizationManager.getCurrentOrgId(),
                    deploymentConfiguration.getSiteId(),
                    googleSignInAccount.getEmail(),
                    googleSignInAccount.getDisplayName(),
                    googleSignInAccount.getServerAuthCode(),
                    googleSignInAccount.getId());

            result = restService.instance().googleAuth(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.isSuccess()) {
            onGoogleAuthSucceeded(googleSignInAccount, result.getResult());
            return;
        } else {
            if (result != null) {
                errorMessage = result.getMessage();
            }
        }

        googleErrorHandler(errorMessage);
    }

    /**
     * Shared failure path for the Google flow. It signs the Google client out so a cached account
     * is not reused, shows the message and hides progress. For example, a null or empty message
     * shows something_went_wrong_try_again, while a server message is shown as it is.
     */
    private void googleErrorHandler(String errorMessage) {
        try {
            googleSignInClient.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showMessage(StringUtils.isNullOrEmpty(errorMessage) ? getString(R.string.something_went_wrong_try_again) : errorMessage);
        hideProgress();
    }

    @UiThread
    protected void onGoogleSignInResult(Intent data) {
        // Progress appears at once on the main thread. The error paths here hide it; otherwise it
        // stays up for the background server steps.
        showProgress();

        try {
            // getResult(ApiException.class) throws ApiException for sign-in failures, including
            // cancellation, instead of returning null.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            authenticateWithGoogle(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // 12501 (cancelled) and 12502 (already in progress) are not shown to the user.
            Log.w(TAG, "Google signInResult:failed code=" + e.getStatusCode());
            if(e.getStatusCode() != 12501 && e.getStatusCode() != 12502) {
                showMessage(getString(R.string.something_went_wrong_try_again));
            }
            hideProgress();
        } catch (Exception e) {
            // Any other failure also signs the client out through googleErrorHandler.
            googleErrorHandler(null);
            hideProgress();
        }

        // All exceptions are caught, so this runs on every path and allows a new sign-in. Because
        // authenticateWithGoogle returns at once, the flag clears before the server steps finish.
        googleSignInInProgress = false;
    }

    @Override
    public void onBackPressed() {
        // Only a screen opened from the profile, with network, swallows back while settings load;
        // otherwise the checks below continue.
        if((!loaded && openedFromMyProfile && networkCheckerService.hasNetwork())) { // only before we finished loading
            return;
        }

        // Back cannot leave the change-password page, which finishLogin opens when the profile
        // demands a new password.
        if (loginViewPager.getCurrentItem() == LoginFragmentAdapter.PAGE_CHANGE_PASSWORD) {
            return;
        }

        // The Clever page handles back first; goBack returning true means it used the press, and
        // otherwise the press falls through to return to the main page.
        if (loginViewPager.getCurrentItem() == LoginFragmentAdapter.PAGE_CLEVER_LOGIN) {
            CleverLoginFragment cleverLoginFragment = (CleverLoginFragment)loginFragmentAdapter.getItem(LoginFragmentAdapter.PAGE_CLEVER_LOGIN);
            if (cleverLoginFragment.goBack()) {
                return;
            }
        }

        // Any other page, such as register, returns to the main page instead of leaving the
        // screen.
        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_MAIN) {
            goToHome();
            return;
        }

        if (doubleBackToExitPressedOnce || openedFromMyProfile) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        toaster.showToast(R.string.press_back_again_to_exit);

        // Example: a press at t=0 shows the toast and arms the flag, and a second press before
        // 2000 ms closes via super.onBackPressed. A press after that starts the cycle again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @AfterViews
    protected void loginAfterViews() {
        // Runs once views are injected; nothing else on the screen is set up until this background
        // load finishes.
        loadAppSettings();
    }

    @Background
    protected void loadAppSettings() {
        // Example: with startOrgId null, current org 0 and deployment org 0 in a multi-site app,
        // the id comes from the district lookup for the site. If every source gives 0, settings
        // are requested for 0.
        int orgId = startOrgId != null ? startOrgId : 0;

        if (orgId == 0) {
            orgId = organizationManager.getCurrentOrgId();
        }

        if (orgId == 0) {
            orgId = deploymentConfiguration.getOrgId();
        }

        if (orgId == 0 && deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
            try {
                orgId = restService.instance().getOrganizationIdForDistrict(deploymentConfiguration.getSiteId()).getOrganizationId();
            } catch (Exception e) {
                // A failed district lookup still marks the screen loaded, so back is not
                // swallowed, and orgId stays 0.
                loaded = true;
                e.printStackTrace();
            }
        }

        AppSettings appSettings = appSettingsService.getLatestAppSettings(orgId);

        // Missing settings or missing auth options show the generic message and close the screen.
        if (appSettings == null || appSettings.getAuthOptions() == null) {
            showMessage(getString(R.string.something_went_wrong_try_again));
            finish();
        } else {
            if (appSettings.getAuthOptions() == null || !appSettings.getAuthOptions().isLoginEnabled()) {
                // With login disabled the app opens through startActivity, and authOptions stays
                // null.
                showMessage("Login is disabled");
                startActivity();
            } else {
                // Order matters: authOptions must be set before setupGoogleSignIn checks it, and
                // the organization settings must be stored before setupHeader reads them through
                // organizationManager.
                authOptions = appSettings.getAuthOptions();
                organizationManager.setCurrentOrgId(orgId);
                organizationManager.setAppSettings(appSettings);
                setupGoogleSignIn();
                setupLayout();
                // Set last, so the back guard stays active until the layout has been requested.
                loaded = true;
            }
        }
    }

    @UiThread
    protected void setupLayout() {
        // setup theme
        appThemeService.setStatusBarColor(this, appThemeService.getLoginPrimaryColor());
        showStatusBar();

        background.setBackgroundColor(appThemeService.getLoginLightColor());
        header.setBackgroundColor(appThemeService.getLoginPrimaryColor());
        headerText.setTextColor(organizationManager.getAppTheme().getNavbarTextColor());
        headerBottomLine.setBackgroundColor(appThemeService.getLoginSeparatorColor());

        appThemeService.setThemeForLoading(loginProgress);

        // With swiping off, pages change only through the goTo methods. The offscreen limit of
        // PAGE_COUNT keeps every page's fragment attached instead of destroying pages that are not
        // next to the current one.
        loginViewPager.setSwipeEnabled(false);
        loginViewPager.setOffscreenPageLimit(LoginFragmentAdapter.PAGE_COUNT);
        loginFragmentAdapter = new LoginFragmentAdapter(getSupportFragmentManager());
        loginViewPager.setAdapter(loginFragmentAdapter);

        setupHeader();
    }

    /**
     * Multi-site districts that require organization-level auth show the organization name and
     * logo; other districts show the district name and the bundled app icon. Single-site
     * deployments always show the organization. The UI calls are posted back to the main thread.
     */
    @Background
    protected void setupHeader() {
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
            if (organizationManager.getAppSettings().getDistrictInfo().isRequireOrganizationLevelAuth()) {
                setHeaderText(organizationManager.getAppSettings().getOrganizationName());
                setOrganizationLogo();
            } else {
                setHeaderText(organizationManager.getAppSettings().getDistrictInfo().getName());

                setAppLogo();
            }
        } else {
            setHeaderText(organizationManager.getAppSettings().getOrganizationName());
            setOrganizationLogo();
        }
    }

    @UiThread
    protected void setHeaderText(String name) {
        headerText.setText(name);
    }

    @UiThread
    protected void setOrganizationLogo() {
        // The logo path from settings is turned into a full file URL before loading.
        String logoUrl = organizationManager.getAppSettings().getImages().getLogo();
        SiaGlide.load(this, headerImage, UrlUtils.getFileResourceUrl(logoUrl), new Runnable() {
            @Override
            public void run() {
                headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        });
    }

    @UiThread
    protected void setAppLogo() {
        GlideApp
                .with(this)
                .load(R.drawable.android_device_icon_86)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its default failure handling
                        // instead of marking the event consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(headerImage != null){
                            headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        // Returning false lets Glide still put the drawable into headerImage after
                        // the scale type is set.
                        return false;
                    }
                })
                .into(headerImage);
    }

    @UiThread
    public void goToHome() {
        // Each navigation method shows the header, which only the Clever page hides, hides
        // progress, and switches pages without animation only when not already there.
        header.setVisibility(View.VISIBLE);
        hideProgress();

        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_MAIN) {
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_MAIN, false);
        }
    }

    @UiThread
    public void goToRegister() {
        header.setVisibility(View.VISIBLE);
        hideProgress();

        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_REGISTER) {
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_REGISTER, false);
        }
    }

    @UiThread
    public void goToChangePassword() {
        header.setVisibility(View.VISIBLE);
        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_CHANGE_PASSWORD) {
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_CHANGE_PASSWORD, false);
        }
        hideProgress();
    }

    @UiThread
    public void goToCleverLogin() {
        header.setVisibility(View.GONE);
        hideProgress();

        if (loginViewPager.getCurrentItem() != LoginFragmentAdapter.PAGE_CLEVER_LOGIN) {
            loginViewPager.setCurrentItem(LoginFragmentAdapter.PAGE_CLEVER_LOGIN, false);
        }
    }

    public void showMessage(String message) {
        toaster.showToast(message);
    }

    /**
     * Common end of every login source. It stores the auth data, then loads the user profile. With
     * registration enabled, a member of the current organization finishes at once and anyone else,
     * including a missing profile, must pick a self-registration role (an empty list when none is
     * configured). Without registration the server must confirm access. A denied or failed check
     * clears the auth and profile data and posts LoginErrorEvent instead of toasting.
     */
    @Background
    public void onLoginSucceeded(AuthData authData, AuthSource authSource) {
        preferencesManager.setAuthData(authData);

        showProgress();

        boolean registrationEnabled = organizationManager.getAppSettings().getAuthOptions() != null
                && organizationManager.getAppSettings().getAuthOptions().isRegistrationEnabled();

        UserProfileModel userProfile = userProfileService.getLatestUserProfile();

        if (registrationEnabled) {
            boolean isMemberOfCurrentOrganization = userProfile != null && userProfile.isConnectedToOrganization(organizationManager.getCurrentOrgId());
            if (isMemberOfCurrentOrganization) {
                finishLogin(authData, authSource, userProfile);
            } else {
                List<AppRole> selfRegistrationRoles = new ArrayList<>();
                if(organizationManager.getAppSettings().getAuthOptions().getSelfRegistrationRoles() != null) {
                    selfRegistrationRoles = organizationManager.getAppSettings().getAuthOptions().getSelfRegistrationRoles();
                }
                showRoleSelectorDialog(organizationManager.getCurrentOrgId(), authData, authSource, userProfile, selfRegistrationRoles);
                hideProgress();
            }
        } else  {
            OrganizationAccessResult access = null;
            try {
                // An exception leaves access null, which is treated the same as denied.
                access = restService.instance().checkOrganizationAccess(organizationManager.getCurrentOrgId(), deploymentConfiguration.getSiteId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (access != null && access.isHasAccess()) {
                finishLogin(authData, authSource, userProfile);
            } else {
                preferencesManager.clearAuthData();
                preferencesManager.clearProfileData();
                Bus.post(new LoginErrorEvent(getString(R.string.access_denied)));
                hideProgress();
            }
        }
    }

    /**
     * Clears cached content and marks the organization's first start as not completed. From the
     * profile it then saves the role of the connection to the current organization, registers the
     * device and remembers SIA user names. Without a forced password change, including when the
     * profile is null, it records the login, clears revision hashes, refreshes settings and starts
     * the app. Otherwise it opens the change-password page.
     */
    @Background
    protected void finishLogin(AuthData authData, AuthSource authSource, UserProfileModel userProfile) {
        contentRepository.deleteAllContentCache();
        preferencesManager.setFirstStartCompleted(organizationManager.getCurrentOrgId(), false);
        preferencesManager.setAuthData(authData);

        if (userProfile != null) {
            if (userProfile.getConnectedOrganizations() != null)
            for (ConnectedOrganizationModel connectedOrganization : userProfile.getConnectedOrganizations()) {
                // Every matching connection writes its role, so if several match, the last one's
                // role is kept.
                if (connectedOrganization.getOrgId() == organizationManager.getCurrentOrgId()) {
                    preferencesManager.setCurrentRoleId(
                            connectedOrganization.getOrgId(),
                            connectedOrganization.getRoleId());
                }
            }

            registerDevice(userProfile.getUserName());

            // Remember the user name of the last SIA login
            if(authSource == AuthSource.SIA) {
                preferencesManager.setLastLoginName(userProfile.getUserName());
            }
        }

        if (userProfile == null || userProfile.getAppProfile() == null || !userProfile.getAppProfile().isMustChangePassword()) {
            // Passes true, false here, where onSkipLogin passes false, true for the same
            // organization.
            preferencesManager.setLoginInfo(organizationManager.getCurrentOrgId(), true, false);
            contentManager.clearAllRevisionHash();
            appSettingsService.getAppSettingsFromNetwork();
            startActivity();
        } else {
            goToChangePassword();
        }
    }

    /**
     * Lists only the self-registration roles. A pick dismisses the dialog, then updates the role
     * in the background; a dialog already cached by the Google flow is reshown instead.
     */
    @UiThread
    protected void showRoleSelectorDialog(int organizationId, AuthData authData, AuthSource authSource, UserProfileModel userProfile, List<AppRole> selfRegistrationRoles) {
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(LoginActivity.this,
                    selfRegistrationRoles,
                    new RoleSelectedRunnable() {
                        @Override
                        public void run() {
                            roleSelectorDialog.dismiss();
                            onRoleSelected(getAppRole(), organizationId, authData, authSource, userProfile, selfRegistrationRoles);
                        }
                    });
        } else {
            if (!roleSelectorDialog.isShowing()) {
                roleSelectorDialog.show();
            }
        }
    }

    /**
     * On failure it toasts the error and reshows the cached dialog so the user can pick again. On
     * success it continues to finishLogin with the login data captured originally.
     */
    @Background
    protected void onRoleSelected(AppRole selectedAppRole, int organizationId, AuthData authData, AuthSource authSource, UserProfileModel userProfile, List<AppRole> selfRegistrationRoles) {
        RoleUpdateResult updateInfo = roleService.updateRole(selectedAppRole, organizationId);

        if(!updateInfo.isSuccess()) {
            toaster.showToast(updateInfo.getErrorMessage());
            showRoleSelectorDialog(organizationId, authData, authSource, userProfile, selfRegistrationRoles);
        } else {
            finishLogin(authData, authSource, userProfile);
        }
    }

    /**
     * Multi-site apps send the site id with a null organization, and all other types send the
     * organization with a null site. Failures are only printed, so login goes on.
     */
    private void registerDevice(String userName) {
        try {
            Integer organizationId = null;
            Integer siteId = null;
            if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
                siteId = deploymentConfiguration.getSiteId();
            } else {
                organizationId = organizationManager.getCurrentOrgId();
            }
            RegisterDevice registerDevice = new RegisterDevice(userName, organizationId, siteId, firebaseTokenService.getToken());
            this.restService.instance().registerDevice(registerDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters the app without credentials, after hiding the keyboard.
     */
    public void onSkipLogin() {
        Utils.hideKeyboard(this);
        preferencesManager.setLoginInfo(organizationManager.getCurrentOrgId(), false, true);
        startActivity();
    }

    /**
     * An overload with no parameters, separate from Android's startActivity(Intent). Multi-site
     * apps use startOrgId if positive, else the last saved organization if positive, else the
     * selector. For example, startOrgId null and last organization 42 lead to start(42). Portal
     * apps use startOrgId, and standalone apps use the deployment organization.
     */
    @UiThread
    public void startActivity() {
        hideProgress();
        Utils.hideKeyboard(this);

        switch (deploymentConfiguration.getAppType()) {
            case MULTI_SITE:
                if (startOrgId != null && startOrgId > 0) {
                    start(startOrgId);
                } else {
                    Integer orgId = preferencesManager.getLastOrganization();

                    if (orgId != null && orgId > 0) {
                        start(orgId);
                    } else {
                        startOrganizationSelectorActivity();
                    }
                }

                break;
            case PORTAL:
                start(startOrgId);
                break;
            case STANDALONE:
                start(deploymentConfiguration.getOrgId());
                break;
        }
    }

    /**
     * Hides the login UI. If a last organization is stored it starts that one; otherwise it opens
     * the district list for multi-site apps or the portal list for other types, in a new task that
     * clears the activities above it.
     */
    private void startOrganizationSelectorActivity() {
        hideStatusBar();
        loginContainer.setVisibility(View.GONE);

        Integer orgId = preferencesManager.getLastOrganization();
        if (orgId != null) {
            start(orgId);
        } else if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
            Intent intent = DistrictOrganizationsActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = PortalAppOrganizationsActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Points RestService at the organization's saved base URL first, so the startup requests go
     * there, then hides the login UI and hands off to StartupService.
     */
    private void start(int orgId) {
        setupRestServiceWithSavedBaseUrl(orgId);

        loginContainer.setVisibility(View.GONE);
        hideStatusBar();
        startupService.start(this, orgId);
    }

    private void setupRestServiceWithSavedBaseUrl(int orgId) {
        // Stops at the first saved organization with a matching id. An empty alternate URL, or no
        // match at all, leaves the current RestService instance unchanged.
        for (SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations()) {
            if (savedOrganization.getId() == orgId) {
                if (!StringUtils.isNullOrEmpty(savedOrganization.getAlternateBaseUrl())) {
                    restService.setupInstance(savedOrganization.getAlternateBaseUrl());
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the cached dialog so its window does not outlive the activity, and clears the
        // field.
        if (roleSelectorDialog != null) {
            roleSelectorDialog.dismiss();
            roleSelectorDialog = null;
        }
    }

    @Override
    protected View getProgressIndicatorView() {
        // Gives the base activity loginProgress as the view that showProgress and hideProgress act
        // on.
        return loginProgress;
    }
}
