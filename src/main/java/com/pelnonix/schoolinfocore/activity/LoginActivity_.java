/*
 * Prepares the login screen around its parent's onCreate and moves the parent's overridden methods
 * onto threads. Before super.onCreate it fills sixteen services and factories, plus the startOrgId
 * and openedFromMyProfile extras. Once a layout is set, onViewChanged binds the container, header,
 * progress and pager views and calls loginAfterViews. Progress, header text and logos, navigation,
 * the sign-in result and the role dialog are handed to the main thread. Settings loading, header
 * setup, the Google calls and the login-completion steps run on a background thread. Every wrapper
 * can be called from either thread, so a background step can pass its outcome straight to a UI
 * step.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthResult;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictSavedOrganizationService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.view.SiaViewPager;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of the login screen: it injects the services and extras, binds the views,
 * and posts the annotated methods to the main thread or a background thread.
 */
public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared with IntentBuilder_'s setters and injectExtras_. Renaming one side breaks the
     * hand-off.
     */
    public final static String START_ORG_ID_EXTRA = "startOrgId";
    public final static String OPENED_FROM_MY_PROFILE_EXTRA = "openedFromMyProfile";
    /**
     * This activity's own notifier. Only the setContentView overloads below fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches here. The old
        // one is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first, so every service and extra is set before the parent's onCreate code uses
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A view of the wrong type fails at its assignment in onViewChanged, and a
        // missing id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registration happens while this activity's notifier is installed, which links later
        // notifyViewChanged calls to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restService = RestService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        firebaseTokenService = FirebaseTokenService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        contentManager = ContentManager_.getInstance_(this);
        contentRepository = ContentRepository_.getInstance_(this);
        districtSavedOrganizationService = DistrictSavedOrganizationService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        roleService = RoleService_.getInstance_(this);
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(this);
        userProfileService = UserProfileService_.getInstance_(this);
        // Extras are copied last, after all sixteen service and factory fields are filled.
        injectExtras_();
    }

    /**
     * Each overload notifies after the base call, so views are rebound and loginAfterViews runs
     * again whenever a layout is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    /**
     * Fragment variant. A result from startForResult returns to that fragment.
     */
    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.loginContainer));
        // background and headerBottomLine stay plain Views, so any view type works for those ids.
        // The other ids must have the cast types in the layout.
        background = hasViews.internalFindViewById(R.id.loginBackground);
        header = ((LinearLayout) hasViews.internalFindViewById(R.id.loginHeader));
        headerText = ((AutofitTextView) hasViews.internalFindViewById(R.id.loginHeaderText));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.loginHeaderImage));
        headerBottomLine = hasViews.internalFindViewById(R.id.loginHeaderBottomLine);
        loginProgress = ((LinearLayout) hasViews.internalFindViewById(R.id.loginProgress));
        // loginViewPager must be a SiaViewPager in the layout. All eight fields are set before
        // loginAfterViews runs.
        loginViewPager = ((SiaViewPager) hasViews.internalFindViewById(R.id.loginViewPager));
        loginAfterViews();
    }

    /**
     * startOrgId is read as Integer and stays null when absent; openedFromMyProfile is a boolean.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(START_ORG_ID_EXTRA)) {
                // The stored value is cast to Integer. A key stored with a null value sets the
                // field to null.
                startOrgId = ((Integer) extras_.getSerializable(START_ORG_ID_EXTRA));
            }
            if (extras_.containsKey(OPENED_FROM_MY_PROFILE_EXTRA)) {
                // Bundle.getBoolean returns false when the stored value is not a boolean.
                openedFromMyProfile = extras_.getBoolean(OPENED_FROM_MY_PROFILE_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras from a new intent. Keys it lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Hands the parent method to the main thread, so background steps may call it directly. Off
     * the main thread, the call may return before the parent runs. Calls from the parent's own
     * code also pass through here, because of virtual dispatch.
     */
    @Override
    public void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showProgress();
            }

        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.hideProgress();
            }

        }, 0);
    }

    /**
     * The account and the result are captured as given and passed on unchanged on the main thread.
     */
    @Override
    protected void onGoogleAuthSucceeded(final GoogleSignInAccount googleSignInAccount, final GoogleAuthResult result) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onGoogleAuthSucceeded(googleSignInAccount, result);
            }

        }, 0);
    }

    /**
     * The sign-in result intent reaches the parent on the main thread, whichever thread delivers
     * it here.
     */
    @Override
    protected void onGoogleSignInResult(final Intent data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onGoogleSignInResult(data);
            }

        }, 0);
    }

    /**
     * Layout setup runs on the main thread, like the header and logo helpers below.
     */
    @Override
    protected void setupLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.setupLayout();
            }

        }, 0);
    }

    /**
     * name is captured as given. A background caller such as setupHeader can set the text through
     * this method.
     */
    @Override
    protected void setHeaderText(final String name) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.setHeaderText(name);
            }

        }, 0);
    }

    @Override
    protected void setOrganizationLogo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.setOrganizationLogo();
            }

        }, 0);
    }

    @Override
    protected void setAppLogo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.setAppLogo();
            }

        }, 0);
    }

    /**
     * Navigation goes through the main thread, so a background login step can open the next screen
     * directly.
     */
    @Override
    public void goToHome() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.goToHome();
            }

        }, 0);
    }

    @Override
    public void goToRegister() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.goToRegister();
            }

        }, 0);
    }

    @Override
    public void goToChangePassword() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.goToChangePassword();
            }

        }, 0);
    }

    @Override
    public void goToCleverLogin() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.goToCleverLogin();
            }

        }, 0);
    }

    /**
     * All five arguments are captured by reference. The role list the dialog receives is the
     * caller's list, not a copy.
     */
    @Override
    protected void showRoleSelectorDialog(final int organizationId, final AuthData authData, final AuthSource authSource, final UserProfileModel userProfile, final List<AppRole> selfRegistrationRoles) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showRoleSelectorDialog(organizationId, authData, authSource, userProfile, selfRegistrationRoles);
            }

        }, 0);
    }

    /**
     * A separate no-argument method, distinct from Activity.startActivity(Intent). It only runs
     * the parent's method on the main thread.
     */
    @Override
    public void startActivity() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.startActivity();
            }

        }, 0);
    }

    /**
     * Runs on a background thread and returns at once. Any Throwable is passed to the default
     * uncaught-exception handler. roleId is an Integer and reaches the parent as given, null
     * included.
     */
    @Override
    protected void logInWithGoogle(final GoogleSignInAccount googleSignInAccount, final Integer roleId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.logInWithGoogle(googleSignInAccount, roleId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The Google call runs off the main thread. Any view change that follows has to use the
     * main-thread wrappers above.
     */
    @Override
    protected void authenticateWithGoogle(final GoogleSignInAccount googleSignInAccount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.authenticateWithGoogle(googleSignInAccount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Returns before the settings are loaded. Callers cannot rely on them being ready when this
     * returns.
     */
    @Override
    protected void loadAppSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.loadAppSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Runs off the main thread, so any header view change it makes must go through setHeaderText,
     * setOrganizationLogo or setAppLogo, which move to the main thread.
     */
    @Override
    protected void setupHeader() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.setupHeader();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Public, so other code can report a successful login from any thread. The call returns before
     * the login work runs.
     */
    @Override
    public void onLoginSucceeded(final AuthData authData, final AuthSource authSource) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.onLoginSucceeded(authData, authSource);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Completion work runs in the background with the auth data, source and profile captured as
     * given.
     */
    @Override
    protected void finishLogin(final AuthData authData, final AuthSource authSource, final UserProfileModel userProfile) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.finishLogin(authData, authSource, userProfile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The chosen role and the five context values are captured together and handed to the parent
     * on a background thread.
     */
    @Override
    protected void onRoleSelected(final AppRole selectedAppRole, final int organizationId, final AuthData authData, final AuthSource authSource, final UserProfileModel userProfile, final List<AppRole> selfRegistrationRoles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.onRoleSelected(selectedAppRole, organizationId, authData, authSource, userProfile, selfRegistrationRoles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Starts LoginActivity_ with the start organization and the my-profile flag as extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * The fragment should be attached, because its activity becomes the builder's context.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path passes no options bundle, and the result returns to the fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // With an Activity context, the result returns to that activity with the chosen
                // options.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Any other context can only start the screen, so requestCode is unused here.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Takes an Integer so a null can be passed. injectExtras_ reads it back with
         * getSerializable and casts it to Integer.
         */
        public LoginActivity_.IntentBuilder_ startOrgId(Integer startOrgId) {
            return super.extra(START_ORG_ID_EXTRA, startOrgId);
        }

        /**
         * Stored as a boolean and read back with getBoolean. Both setters return the builder for
         * chaining.
         */
        public LoginActivity_.IntentBuilder_ openedFromMyProfile(boolean openedFromMyProfile) {
            return super.extra(OPENED_FROM_MY_PROFILE_EXTRA, openedFromMyProfile);
        }

    }

}
