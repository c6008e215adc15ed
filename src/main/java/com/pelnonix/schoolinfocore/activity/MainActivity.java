/*
 * Runs the app's main screen: a navigation drawer, a themed toolbar and one content fragment at a
 * time placed in R.id.container. Startup runs in three stages: onCreate sends the user back to
 * StarterActivity if startup has not run; afterInjectMainActivity sets the language, REST base URL
 * and subscriptions and starts a background settings check; afterViewsMainActivity styles the
 * views and then either shows a blocking dialog or opens the first fragment. Drawer choices, bus
 * events and back presses all end in openFragment, which empties the back stack unless told to
 * keep it. Bus subscriptions are live only between onResume and onPause.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.AnimRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionEndedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionStartedEvent;
import com.pelnonix.schoolinfocore.event.LogoutEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleAppEvent;
import com.pelnonix.schoolinfocore.event.OpenSingleDocumentEvent;
import com.pelnonix.schoolinfocore.event.OpenSinglePictureEvent;
import com.pelnonix.schoolinfocore.event.PasswordDialogClosedEvent;
import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;
import com.pelnonix.schoolinfocore.fragment.AboutFragment_;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContentFragmentBase;
import com.pelnonix.schoolinfocore.fragment.DistrictOrganizationsFragment_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.FormsFragment_;
import com.pelnonix.schoolinfocore.fragment.HallPassFragment_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPageFragment_;
import com.pelnonix.schoolinfocore.fragment.LanguagesFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAlertsTabsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyAssignmentsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyProfileFragment_;
import com.pelnonix.schoolinfocore.fragment.NavigationDrawerFragment;
import com.pelnonix.schoolinfocore.fragment.NewsFragment_;
import com.pelnonix.schoolinfocore.fragment.NewsItemDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.OkaloosaMyGradesFragment_;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment_;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.SponsorsFragment_;
import com.pelnonix.schoolinfocore.fragment.StudentIdFragment_;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment_;
import com.pelnonix.schoolinfocore.fragment.TipLineFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.CanceledOrgDialogFactory;
import com.pelnonix.schoolinfocore.service.ContentCheckerService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.LogoutService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PasswordDialogFactory;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.service.ResourceViewerService;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.web.WebService;

import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@WindowFeature(value = Window.FEATURE_PROGRESS)
@EActivity
public class MainActivity extends SiaActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @FragmentById(R.id.navigation_drawer)
    protected NavigationDrawerFragment navigationDrawerFragment;
    @ViewById(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @ViewById(R.id.appToolbarContainer)
    protected AppBarLayout toolbarContainer;
    @ViewById(R.id.appToolbar)
    protected Toolbar appToolbar;
    @ViewById(R.id.container)
    protected FrameLayout container;
    @ViewById(R.id.mainActivityProgress)
    protected LinearLayout mainActivityProgress;
    @ViewById(R.id.mainActivityBackground)
    protected ImageView mainActivityBackground;
    /**
     * Nullable. It is passed to HomeFragment by showStarterFragment and carried into
     * StarterActivity when checkAppSettings restarts the app.
     */
    @Extra
    protected Integer newsId;
    /**
     * Nullable. Only the value 100 changes behaviour: showStarterFragment then opens the hall pass
     * screen instead of Home.
     */
    @Extra
    protected Integer specialNotificationId;
    /**
     * Holds the last title so setupToolbar can apply it once the toolbar exists. It covers the
     * case where setTitle ran before the views were bound.
     */
    private CharSequence title;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected RestService restService;

    @Bean
    protected ResourceViewerService resourceViewerService;
    @Bean
    protected Toaster toaster;
    @Bean
    protected CanceledOrgDialogFactory canceledOrgDialogFactory;
    @Bean
    protected PasswordDialogFactory passwordDialogFactory;
    @Bean
    protected ReachUrlService reachUrlService;
    @Bean
    protected LogoutService logoutService;
    @Bean
    protected WebService webService;
    @Bean
    protected ContentCheckerService contentCheckerService;
    @Bean
    protected SubscriptionService subscriptionService;
    @Bean
    protected ContentRepository contentRepository;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected ShareDialogFactory shareDialogFactory;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected FileService fileService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected AppThemeService appThemeService;

    /**
     * Chooses the base URL and drives the first-start and app-settings checks. Other calls use
     * organizationManager.getCurrentOrgId(), which this code does not tie to this extra.
     */
    @Extra
    protected int orgId;

    /**
     * Set and cleared by the language selection events. While it is true, onBackPressed ignores
     * every press.
     */
    private boolean languageSelectionInProgress;
    /**
     * Only ever holds the network-unreachable dialog. onDestroy dismisses it so it does not
     * outlive the activity window.
     */
    private Dialog dialog;

    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return navigationDrawerFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static flag set by StarterActivity. If it is false, for example after the process was
        // recreated straight into this screen, the task is cleared and startup begins again.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        showStatusBar();

        setContentView(R.layout.activity_main);
    }

    @AfterInject
    protected void afterInjectMainActivity() {
        // Runs first so a language code is stored before any later step reads it.
        setupLocale();

        // Must run before getBaseUrl, because getBaseUrl falls back to the deployment base URL.
        deploymentConfiguration.setupDeploymentConfiguration(this, false);
        String baseUrl = getBaseUrl(orgId);
        // Builds the REST client once for this org. checkMyAlertsSettings later reuses it through
        // restService.instance().
        restService.setupInstance(baseUrl);

        // Until the first start for this org has completed, nothing can be loaded offline. In that
        // case only the dialog is shown, and both the subscription updates and the settings check
        // are skipped.
        if (!preferencesManager.isFirstStartCompleted(orgId) && !networkCheckerService.hasNetwork()) {
            dialog = Utils.getNetworkUnreachableDialog(this);
            dialog.show();
            return;
        }
        subscriptionService.updateAllSubscriptions();
        subscriptionService.checkSubscriptionStatus(organizationManager.getCurrentOrgId());

        // Annotated @Background, so it returns at once and the check runs off the UI thread.
        checkAppSettings();
    }

    @AfterViews
    protected void afterViewsMainActivity() {
        // Default title, set before setupToolbar copies it onto the toolbar.
        title = getString(R.string.Home);
        navigationDrawerFragment.setup(R.id.navigation_drawer,
                drawerLayout);
        setupToolbar();

        appThemeService.setStatusBarColor(this);

        setupMainBackground();
        appThemeService.setThemeForLoading(mainActivityProgress);
        appThemeService.setAppBackground(container);

        // Republishes keyboard open and close changes on the Bus, so any registered subscriber can
        // react without its own listener.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                Bus.post(new KeyboardVisibilityChangedEvent(isOpen));
            }
        });

        // When the canceled-organization dialog is shown, no fragment is opened and the container
        // stays empty.
        if (canceledOrgDialogFactory.showDialogIfNeeded(this)) {
            return;
        }

        // When the password dialog is shown, the first fragment waits for
        // PasswordDialogClosedEvent, which calls showStarterFragment.
        if (passwordDialogFactory.showDialogIfNeeded(this)) {
            return;
        }

        showStarterFragment();
    }

    /**
     * Returns the alternate URL of the first saved organization whose id matches and whose
     * alternate URL is non-empty; otherwise the deployment default. Example: a saved org 42 with
     * an empty alternate URL gives the default for orgId 42.
     */
    private String getBaseUrl(int orgId) {
        for (SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations()) {
            if (savedOrganization.getId() == orgId && !StringUtils.isNullOrEmpty(savedOrganization.getAlternateBaseUrl())) {
                return savedOrganization.getAlternateBaseUrl();
            }
        }
        return deploymentConfiguration.getBaseUrl();
    }

    /**
     * Runs only while no language is stored, so a user's earlier choice is never overwritten. The
     * device locale's language code is stored if supported; otherwise "en" is stored.
     */
    private void setupLocale() {
        if (preferencesManager.getSelectedLanguageGTranCode() == null) {
            Locale current = getResources().getConfiguration().locale;
            // Only the language part of the locale is checked and stored. A Mexican Spanish locale
            // gives "es".
            if (LanguageModel.isSupported(MainActivity.this, current.getLanguage())) {
                preferencesManager.setSelectedLanguageGTranCode(current.getLanguage());
            } else {
                preferencesManager.setSelectedLanguageGTranCode("en");
            }
        }
    }

    @UiThread
    public void showToolbar() {
        if (toolbarContainer == null) {
            return;
        }
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void hideToolbar() {
        if (toolbarContainer == null) {
            return;
        }
        toolbarContainer.setVisibility(View.GONE);
    }

    /**
     * Gives the base activity the layout it shows and hides as the progress indicator.
     */
    @Override
    protected View getProgressIndicatorView() {
        return mainActivityProgress;
    }

    /**
     * Set by the first back press on Home and cleared by a posted runnable after 2000 ms. A second
     * press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Checks run in a fixed order, and the first one that applies uses up the press: language
     * selection, web history, a full-screen player, the nested map list, the district
     * organizations fragment, and finally root navigation.
     */
    @Override
    public void onBackPressed() {
        if (languageSelectionInProgress) return;

        WebFragment_ webFragment = getFragment(WebFragment_.class);
        // Steps back through the embedded page history before leaving the web fragment.
        if (webFragment != null && webFragment.isVisible() && webFragment.getWebView().canGoBack()) {
            webFragment.getWebView().goBack();
            return;
        }

        NewsItemDetailsFragment_ newsItemDetailsFragment = getFragment(NewsItemDetailsFragment_.class);
        if (newsItemDetailsFragment != null && newsItemDetailsFragment.isVisible() && newsItemDetailsFragment.getJwPlayerView() != null && newsItemDetailsFragment.getJwPlayerView().getVisibility() == View.VISIBLE) {
            // Only a full-screen player is handled. A visible but windowed player falls through to
            // the later checks.
            if (newsItemDetailsFragment.getJwPlayerView().getFullscreen()) {
                newsItemDetailsFragment.getJwPlayerView().setFullscreen(false, true);
                return;
            }
        }

        // Nested map fragment should be popped on back press, not the main activity.
        MapFragment_ mapFragment = getFragment(MapFragment_.class);
        if (mapFragment != null && MapFragment.TAB_LOCATION_LIST.equals(mapFragment.getCurrentTabId())) {
            // More than one entry is required, so the first child entry is never popped. With one
            // entry, the press goes on to normal handling.
            if (mapFragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
                mapFragment.getChildFragmentManager().popBackStack();
                return;
            }
        }

        DistrictOrganizationsFragment_ districtOrganizationsFragment = getFragment(DistrictOrganizationsFragment_.class);
        // While this fragment is visible, back presses are swallowed completely.
        if (districtOrganizationsFragment != null && districtOrganizationsFragment.isVisible()) {
            return;
        }

        // clear any blocking progress animations so that the app can exit
        ProgressIntentReceiver.broadcastProgressHideIntent(this);

        // An empty back stack means the shown fragment was opened as a root by openFragment. Home
        // then asks for a second press to exit; any other root returns to Home.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            HomeFragment_ homeFragment = getFragment(HomeFragment_.class);
            if (homeFragment != null && homeFragment.isVisible()) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                } else {
                    doubleBackToExitPressedOnce = true;
                    toaster.showToast(R.string.press_back_again_to_exit);
                    // The Handler is created on the UI thread, where onBackPressed runs, so the
                    // reset also runs there. A press 2.5 s after the first one starts the cycle
                    // again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                // Uses slide-in-left and slide-out-right, the reverse of the default forward
                // animation, so returning Home looks like going back.
                openFragment(HomeFragment_.builder().title(getString(R.string.Home)).build(), false, null, R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            // Pops the top back stack entry.
            super.onBackPressed();
        }
    }

    @UiThread
    public void enableMenu() {
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.enableDrawer();
        }
    }

    @UiThread
    public void disableMenu() {
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.disableDrawer();
        }
    }

    /**
     * Opens as a root: the back stack is cleared and the default slide animations are used.
     */
    public void openFragment(Fragment fragment) {
        openFragment(fragment, false, null);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack, String fragmentTag) {
        openFragment(fragment, addToBackStack, fragmentTag, null, null);
    }

    public void openFragment(final Fragment fragment, boolean addToBackStack, String fragmentTag,
                             @AnimRes Integer enterAnim, @AnimRes Integer exitAnim) {
        // A null fragment does nothing. This is what happens when the drawer switch reaches its
        // default branch.
        if (fragment == null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A root open pops every entry (null name plus INCLUSIVE), so Back from the new fragment
        // reaches root handling. A failure here, such as popping after state was saved, is only
        // printed, and the replace still goes ahead.
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Custom animations apply only when both are given. If either is Integer.MIN_VALUE, none
        // are set. If only one is given, for example enterAnim set and exitAnim null, the else
        // branch's default set is used.
        if (enterAnim != null && exitAnim != null) {
            // Integer.MIN_VALUE for either animation means no animation
            if (enterAnim != Integer.MIN_VALUE && exitAnim != Integer.MIN_VALUE) {
                fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
            }
        } else {
            // The last two resources are the pop animations, played when this transaction is
            // reversed by Back.
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }

        if (addToBackStack) {
            // fragmentTag names the back stack entry and may be null.
            fragmentTransaction.addToBackStack(fragmentTag);
        } else {
            // Marks the transaction so it can never be added to the back stack, which matches the
            // clearing done above.
            fragmentTransaction.disallowAddToBackStack();
        }
        // The fragment is tagged with its simple class name, for example "HomeFragment_".
        // commitAllowingStateLoss lets an open after onSaveInstanceState go through instead of
        // throwing, at the cost of possibly losing it on restore.
        fragmentTransaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Needs the views bound and title set, so it runs from afterViewsMainActivity. The white menu
     * icon is tinted with SRC_IN so it takes the theme's navbar text color.
     */
    private void setupToolbar() {
        AppTheme appTheme = organizationManager.getAppTheme();
        appToolbar.setFocusable(true);
        appToolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        int navbarTextColor = appTheme.getNavbarTextColor();
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_white_24dp);
        iconDrawable.setColorFilter(navbarTextColor, PorterDuff.Mode.SRC_IN);
        appToolbar.setNavigationIcon(iconDrawable);
        appToolbar.setTitleTextColor(navbarTextColor);
        appToolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        appToolbar.setTitle(title);
        setSupportActionBar(appToolbar);
        // Runs after setSupportActionBar so it tints the overflow icon the action bar setup leaves
        // on the toolbar.
        setOptionsMenuIndicatorColor();
    }

    /**
     * Locks the drawer and removes the menu icon. There is no call here that restores them.
     */
    public void hideToolbarMenuButton() {
        if (appToolbar == null) {
            return;
        }
        navigationDrawerFragment.disableDrawer();
        appToolbar.setNavigationIcon(null);
    }

    /**
     * The overflow icon can be null. mutate() gives the wrapped drawable its own state, so the
     * tint does not spread to other users of the same resource.
     */
    private void setOptionsMenuIndicatorColor() {
        Drawable overflowIcon = appToolbar.getOverflowIcon();
        if (overflowIcon != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(overflowIcon);
            DrawableCompat.setTint(wrapDrawable.mutate(), organizationManager.getAppTheme().getNavbarTextColor());
            appToolbar.setOverflowIcon(wrapDrawable);
        }
    }

    @Override
    @UiThread
    public void setTitle(CharSequence title) {
        this.title = title;
        if (appToolbar != null) {
            appToolbar.setTitle(title);
        }
    }

    /**
     * Lets a hardware keyboard or D-pad work the drawer. Keys go straight to super while an
     * EditText has focus, so typing "m" does not toggle the drawer. ENTER and the up/down D-pad
     * keys are used up even when the drawer is closed; ESCAPE is used up only when the drawer is
     * open.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getCurrentFocus() instanceof EditText) {
            return super.onKeyUp(keyCode, event);
        }
        if (navigationDrawerFragment != null) {
            if (keyCode == KeyEvent.KEYCODE_M) {
                navigationDrawerFragment.toggleDrawer();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.executeSelected();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.adjustFocus(true);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.adjustFocus(false);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                if (navigationDrawerFragment.isDrawerOpen()) {
                    navigationDrawerFragment.closeDrawer();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Once the background image is applied, the callback fades it in by calling the bus handler
     * directly. The handler does not read its null event.
     */
    private void setupMainBackground() {
        appThemeService.setAppBackgroundImage(mainActivityBackground, new Runnable() {
            @Override
            public void run() {
                onFadeInMainBackgroundOpacity(null);
            }
        });
    }

    /**
     * Called from afterViewsMainActivity and again when the password dialog closes. It starts the
     * content check and the background alert sync, then opens the first fragment as a root. newsId
     * may be null.
     */
    public void showStarterFragment() {
        contentCheckerService.checkContents();
        checkMyAlertsSettings();

        // 100 is the hall pass special notification id
        if (specialNotificationId != null && specialNotificationId == 100) {
            openFragment(HallPassFragment_.builder().title(getString(R.string.hall_pass)).build());
        } else {
            openFragment(HomeFragment_.builder().title(getString(R.string.Home)).newsId(newsId).build());
        }
    }

    /**
     * Runs on a background thread. Any failure is printed and ignored, and a null response leaves
     * the stored newsfeed categories unchanged.
     */
    @Background
    protected void checkMyAlertsSettings() {
        try {
            MyAlerts myAlerts = restService.instance().getMyAlerts(organizationManager.getCurrentOrgId());
            if (myAlerts != null) {
                preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), myAlerts.getSubscribedCategoryIds());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. When new settings exist, this activity is replaced by
     * StarterActivity in a cleared task. The notification extras are passed on so a launch from a
     * notification keeps its target.
     */
    @Background
    protected void checkAppSettings() {
        if (appSettingsService.hasNewAppSettings(orgId)) {
            toaster.showToast(R.string.applying_update);
            finish();
            startActivity(StarterActivity_.intent(this).notificationNewsId(newsId).notificationOrgId(orgId).notificationSpecialId(specialNotificationId)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
        }
    }

    /**
     * Turns a drawer choice into a fragment opened as a root. Web, OpenResource, the site lists,
     * VideoTour and ShareApp act and return without opening a fragment. Functions that need the
     * network return early when checkNetworkAndShowToast fails.
     */
    @Override
    public void onNavigationDrawerItemSelected(AppSystemFunction appSystemFunction, final String link, final String title, boolean forceExternal, int infoPageId) {
        if (navigationDrawerFragment == null) return;

        // Clears any progress indicator left by the previous screen before switching.
        hideProgress();
        ContentFragmentBase fragment = null;
        switch (appSystemFunction) {
            case Home:
                fragment = HomeFragment_.builder().title(title).build();
                break;
            case Newsfeed:
                // The theme's grid-menu flag decides which screen the Newsfeed choice opens.
                if (organizationManager.getAppTheme().isUseGridMenu()) {
                    fragment = NewsFragment_.builder().title(title).build();
                } else {
                    fragment = HomeFragment_.builder().title(title).build();
                }
                break;
            case Calendars:
                fragment = CalendarsFragment_.builder().title(title).build();
                break;
            case Contacts:
                fragment = ContactsFragment_.builder().title(title).build();
                break;
            case Map:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = MapFragment_.builder().title(title).build();
                break;
            case QuickLinks:
                fragment = QuickLinksFragment_.builder().title(title).build();
                break;
            case AppStoreLinks:
                fragment = AppStoreLinksFragment_.builder().title(title).build();
                break;
            case Documents:
                fragment = DocumentsFragment_.builder().title(title).build();
                break;
            case Pictures:
                fragment = PicturesFragment_.builder().title(title).build();
                break;
            case TipLine:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = TipLineFragment_.builder().title(title).build();
                break;
            case Web:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                // Built before the branch, so both the browser and the in-app path open the same
                // URL.
                final String urlToOpen = reachUrlService.createReachUrl(link);
                // When a link is forced external or the org opens all links in the browser, the
                // user must confirm leaving the app. Both buttons re-enable the drawer items.
                if (forceExternal || organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(R.string.Leave_App);

                    // set dialog message
                    alertDialogBuilder.setMessage(R.string.Opening_External_Browser);
                    alertDialogBuilder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                            Utils.openUrlInExternalApp(MainActivity.this, urlToOpen);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    // Opened in the app through webService; the drawer items are re-enabled and
                    // the drawer is closed here.
                    webService.openUrlInApp(urlToOpen, title, true);
                    navigationDrawerFragment.setDrawerItemsEnabled(true);
                    navigationDrawerFragment.closeDrawer();
                }
                return;
            case StudentId:
                // Works offline only when a student ID card is already stored for the current org.
                // Otherwise the drawer is re-enabled and the network toast is shown.
                if (!networkCheckerService.hasNetwork() && preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId()) == null) {
                    if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                    networkCheckerService.checkNetworkAndShowToast();
                    return;
                }
                fragment = StudentIdFragment_.builder().title(title).build();
                break;
            case HallPass:
                StudentIdCard studentIdCard = preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId());
                // If issuing a pass needs no PIN, a stored ID card is required. When a PIN is
                // required, the card check is skipped and only the network check applies.
                if (!organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin() && studentIdCard == null) {
                    toaster.showToast(R.string.must_register_my_id);
                    if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                    return;
                } else if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                fragment = HallPassFragment_.builder().title(title).build();
                break;
            case MyAlerts:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = MyAlertsTabsFragment_.builder().title(title).build();
                break;
            case OpenResource:
                // The resource opens through resourceViewerService rather than the container, so
                // only the drawer is closed.
                resourceViewerService.openResource(link, title);
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.closeDrawer();
                }
                return;
            case MyProfile:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = MyProfileFragment_.builder().title(title).build();
                break;
            case About:
                fragment = AboutFragment_.builder().title(title).build();
                break;
            case SupplyLists:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = SupplyListsFragment_.builder().title(title).build();
                break;
            case Forms:
                fragment = FormsFragment_.builder().title(title).build();
                break;
            case Language:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = LanguagesFragment_.builder().title(title).build();
                break;
            case MySites:
                // Both site lists start a new task with CLEAR_TASK, which removes this activity.
                startActivity(PortalAppOrganizationsActivity_.intent(this).title(title).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
                return;
            case DistrictMySites:
                startActivity(DistrictOrganizationsActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
                return;
            case MyAssignments:
                fragment = MyAssignmentsFragment_.builder().title(title).build();
                break;
            case Sponsors:
                fragment = SponsorsFragment_.builder().title(title).build();
                break;
            case InfoPage:
                fragment = InfoPageFragment_.builder().title(title).infoPageId(infoPageId).build();
                break;
            case VideoTour:
                Intent videoTourIntent = VideoTourActivity_.intent(this).get();
                videoTourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(videoTourIntent);
                return;
            case OkaloosaMyGrades:
                if (!networkCheckerService.checkNetworkAndShowToast()) return;
                fragment = OkaloosaMyGradesFragment_.builder().title(title).build();
                break;
            case ShareApp:
                if (navigationDrawerFragment != null) navigationDrawerFragment.setDrawerItemsEnabled(true);
                // The share body and link are read from the current app settings when the dialog
                // asks for them. The subject is empty.
                ShareDialogFactory.ICanBeShared shareableObject = new ShareDialogFactory.ICanBeShared() {
                    @Override
                    public int getShareDialogTitleId() {
                        return R.string.Share_our_app;
                    }

                    @Override
                    public String getShareSubject() {
                        return "";
                    }

                    @Override
                    public String getShareBody() {
                        return "Check out the " + organizationManager.getAppSettings().getOrganizationName() + " app!";
                    }

                    @Override
                    public String getShareLink() {
                        return organizationManager.getAppSettings().getExternalLinks().getMarketRedirectorLink();
                    }
                };
                shareDialogFactory.showShareDialogFor(shareableObject);
                return;
            // Leaves fragment null, which openFragment ignores.
            default:
                break;
        }
        // Home is opened with the backward slide, matching the Back-to-Home path in onBackPressed.
        if (fragment instanceof HomeFragment) {
            openFragment(fragment, false, null, R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            openFragment(fragment);
        }
    }

    /**
     * MAIN thread mode delivers this on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSingleDocumentEvent(OpenSingleDocumentEvent event) {
        fileService.downloadAndOpenSiaFile(event.getDocument().getFile());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSingleAppEvent(OpenSingleAppEvent event) {
        AppStoreLinksFragment.openApp(this, event.getAppStoreLink(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSinglePictureEvent(OpenSinglePictureEvent event) {
        PicturesFragment.openPicture(this, event.getPicture());
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. The flag is written
     * from that thread.
     */
    @Subscribe
    public void onLanguageSelectionStarted(LanguageSelectionStartedEvent event) {
        this.languageSelectionInProgress = true;
    }

    @Subscribe
    public void onLanguageSelectionEnded(LanguageSelectionEndedEvent event) {
        this.languageSelectionInProgress = false;
    }

    /**
     * The fragment's toString() names the back stack entry. A progress hide broadcast follows so
     * an indicator from the caller does not remain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFragment(OpenFragmentEvent event) {
        openFragment(event.getFragment(), event.isWithBackStack(), event.getFragment().toString());
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
    }

    /**
     * Only animates the view. The fade-out resource decides the final opacity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeOutMainBackgroundOpacity(FadeOutMainBackgroundOpacityEvent event) {
        if (mainActivityBackground != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.background_fade_out);
            mainActivityBackground.startAnimation(animation);
        }
    }

    /**
     * Also called directly by setupMainBackground with a null event, which this method never
     * reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeInMainBackgroundOpacity(FadeInMainBackgroundOpacityEvent event) {
        if (mainActivityBackground != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.background_fade_in);
            mainActivityBackground.startAnimation(animation);
        }
    }

    /**
     * Finishes the startup that afterViewsMainActivity deferred while the password dialog was up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordDialogClosed(PasswordDialogClosedEvent event) {
        showStarterFragment();
    }

    private void logoutAndShowLogin() {
        logoutService.logoutAndStartLogin(this);
    }

    /**
     * Both an expired refresh token and an explicit logout end in the same logout-and-login flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTokenExpiredEvent(RefreshTokenExpiredEvent event) {
        logoutAndShowLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        logoutAndShowLogin();
    }

    /**
     * Registering here and unregistering in onPause means this activity handles bus events only
     * while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Dismisses the network dialog from afterInjectMainActivity if one was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
