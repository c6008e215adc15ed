/*
 * Shows the saved organizations and lets the user open one, remove one or go on to add more. If
 * StarterActivity has not initialized, onCreate sends the user back to it; otherwise it sets the
 * layout. After injection the adapter loads the saved list, and after the views are bound the
 * toolbar, theme and listeners are set up. A tap goes through openOrganization, which picks an
 * organization id and hands it to StartupService. A confirmed long press unsubscribes on a
 * background thread and then clears local state on the UI thread. deletionInProgress is shared
 * across these paths and blocks input while a removal is running.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SavedOrganizationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PortalAppOrganizationsActivity extends SiaActivity {

    @ViewById(R.id.orgSelectorToolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.orgSelectorProgress)
    protected LinearLayout progressIndicator;

    @ViewById(R.id.organizationsList)
    protected RecyclerView organizationsList;

    @ViewById(R.id.organizationSelectorBackground)
    protected LinearLayout containerBackground;

    @ViewById(R.id.organizationSelectorMainContainer)
    protected FrameLayout container;

    @Extra
    protected String title;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppIconService appIconService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected SavedOrganizationAdapter organizationAdapter;

    @Bean
    protected AppSettingsService appSettingsService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected RestService restService;

    @Bean
    protected StartupService startupService;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Set when a deletion is confirmed and cleared on every way out of removeOrganization and
     * removeOrganizationDone. While it is true, both click listeners ignore input.
     */
    private boolean deletionInProgress;
    /**
     * Built on first use and reused, so repeated menu taps do not stack dialogs.
     */
    private MaterialDialog appIconSettingsDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StarterActivity.initialized is a static flag. When it is false, this screen finishes and
        // StarterActivity_ starts in a new task; CLEAR_TASK and NEW_TASK together drop the back
        // stack. No layout is set on that path, so the after-views setup never runs.
        if (!StarterActivity.initialized) {
            finish();
            Intent intent = StarterActivity_.intent(this).get();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_portal_organizations);
        }
    }

    @AfterInject
    protected void afterInjectPortalAppOrganizationsActivity() {
        // Runs before the views exist. The list is attached to the RecyclerView later, by
        // initAdapter.
        organizationAdapter.loadOrganizations();
    }

    @AfterViews
    protected void afterViewsPortalAppOrganizationsActivity() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        setupToolbar();
        appThemeService.setAppBackground(containerBackground);
        appThemeService.setThemeForLoading(progressIndicator);

        organizationAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell view) {
                if (deletionInProgress) {
                    return;
                }

                SavedOrganization organization = (SavedOrganization) model;
                // If is not cached, check the network
                if ((appSettingsService.isAppSettingsInCache(organization.getId()) || networkCheckerService.checkNetworkAndShowToast())) {
                    // An organization with its own base URL reconfigures the REST client before
                    // opening. With a null or empty URL the current client is kept.
                    if (!StringUtils.isNullOrEmpty(organization.getAlternateBaseUrl())) {
                        restService.setupInstance(organization.getAlternateBaseUrl());
                    }

                    openOrganization(organization);
                }
            }
        });
        organizationAdapter.setSiaCellLongClickListener(new ISiaCellLongClickListener() {
            @Override
            public boolean onLongClick(ISiaCellModel model, SiaCell view) {
                if (deletionInProgress) {
                    // Returns true even when ignored, so a long press during a deletion is still
                    // consumed.
                    return true;
                }

                final SavedOrganization organization = (SavedOrganization) model;
                // Kept in a final local so the dialog callback can use it after the model
                // reference goes out of scope.
                final int orgId = organization.getId();
                new AlertDialog.Builder(PortalAppOrganizationsActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Are_you_sure))
                        .setMessage(getString(R.string.Delete) + " " + organization.getName())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set before the progress broadcast and the background
                                // call, so taps are blocked at once.
                                deletionInProgress = true;
                                ProgressIntentReceiver.broadcastProgressShowIntent(PortalAppOrganizationsActivity.this);
                                removeOrganization(orgId);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                return true;
            }
        });
        organizationAdapter.initAdapter(organizationsList);

        // With no saved organizations the user is sent straight to the portal search, but only if
        // the network check passes.
        if (preferencesManager.getSavedOrganizations().size() == 0) {
            openPortalAppActivity();
        }
        // The list becomes visible only once setup is done. openOrganization hides it again.
        container.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        // Colors come from the current theme. setBackground exists only from API 16 (JELLY_BEAN),
        // so older devices use the older setBackgroundDrawable.
        AppTheme appTheme = organizationManager.getAppTheme();
        toolbar.setFocusable(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(new ColorDrawable(appTheme.getNavbarColor()));
        } else {
            toolbar.setBackgroundDrawable(new ColorDrawable(appTheme.getNavbarColor()));
        }
        final int textColor = appTheme.getNavbarTextColor();
        // Tints the menu icon drawable with the navbar text color so it matches the title.
        ContextCompat.getDrawable(this, R.drawable.slide_menu_icon).setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        toolbar.setTitleTextColor(textColor);
        toolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The title is chosen in this order: the stored selector title, which openOrganization
        // writes for districts; then a string resource named by the deployment configuration; then
        // the default My_Schools.
        if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorTitle())) {
            toolbar.setTitle(preferencesManager.getOrganizationSelectorTitle());
        } else if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesTitleTextResourceName())) {
            toolbar.setTitle(Utils.getStringResourceByName(this, deploymentConfiguration.getMySitesTitleTextResourceName()));
        } else {
            toolbar.setTitle(getString(R.string.My_Schools));
        }
        setSupportActionBar(toolbar);
        appThemeService.setStatusBarColor(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.organization_selector_actions, menu);
        appThemeService.setToolbarMenuIcons(menu);
        return true;
    }

    private void openOrganization(SavedOrganization organization) {

        int orgId;
        // A plain organization opens by its own id. A district first stores its model and selector
        // labels in preferences, then opens one of its child organizations.
        if(organization.getPortalAppModel() == null || !organization.getPortalAppModel().isDistrict()) {
            orgId = organization.getId();
        } else {
            preferencesManager.setCurrentDistrictApp(organization.getPortalAppModel());
            preferencesManager.setOrganizationSelectorTitle(organization.getPortalAppModel().getOrgSelectorTitle());
            preferencesManager.setOrganizationSelectorMenuTitle(organization.getPortalAppModel().getOrgSelectorItemTitle());
            preferencesManager.setOrganizationSelectorMenuIcon(organization.getPortalAppModel().getOrgSelectorItemIcon());

            // MIN_VALUE is the "no active child" marker. The loop does not stop at the first
            // match, so the last active child wins: for children 5 (inactive), 8 (active) and 9
            // (active), it picks 9.
            int activeAppId = Integer.MIN_VALUE;
            for(PortalAppModel portalAppModel : organization.getPortalAppModel().getOrganizations()) {
                if(portalAppModel.isActive()) {
                    activeAppId = portalAppModel.getId();
                }
            }
            if (activeAppId == Integer.MIN_VALUE) { // last resort
                // With no active child, the first child is used, which needs the list to hold at
                // least one entry.
                activeAppId = organization.getPortalAppModel().getOrganizations().get(0).getId();
            }
            orgId = activeAppId;
        }

        // The status bar and the list are hidden, and Glide's memory cache cleared, before startup
        // runs for the chosen organization.
        hideStatusBar();
        container.setVisibility(View.GONE);
        Glide.get(this).clearMemory();

        // The icon is keyed by the saved organization's id, not by a district's chosen child. The
        // flag is true only when the alternate base URL equals one fixed address.
        appIconService.changeIcon(organization.getId(), "https://www.alternate-region.example".equals(organization.getAlternateBaseUrl()));
        startupService.start(this, orgId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_organization:
                openPortalAppActivity();
                return true;
            case R.id.action_app_icon_settings:
                showAppIconSettingsDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAppIconSettingsDialog() {
        // A non-cancelable dialog forces a choice. Later calls re-show the same instance only when
        // it is not already showing.
        if (appIconSettingsDialog == null) {
            appIconSettingsDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(R.string.enable_app_icon_changes)
                    .content(R.string.app_icon_change_info_text)
                    .negativeText(R.string.no_always_show_the_default_icon)
                    .positiveText(R.string.yes)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Declining restores the default icon and turns icon changes off.
                            // Accepting only turns them back on and leaves the icon as it is.
                            appIconService.resetIcon();
                            preferencesManager.setAppIconChangesDisabled(true);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            preferencesManager.setAppIconChangesDisabled(false);
                        }
                    })
                    .build();
            appIconSettingsDialog.show();
        } else if (!appIconSettingsDialog.isShowing()) {
            appIconSettingsDialog.show();
        }
    }

    private void openPortalAppActivity() {
        // Both the add-organization menu item and the empty-list case go through this check, so
        // the search screen never opens while offline.
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        startActivity(PortalAppActivity_.intent(this).get());
    }

    @Background
    protected void removeOrganization(int organizationId) {
        Subscription subscription = new Subscription();
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(false);
        try {
            if (restService.instance().subscribe(organizationId, subscription).isSuccess()) {
                removeOrganizationDone(organizationId);
            } else {
                Utils.showMessage(this, getString(R.string.something_went_wrong_try_again));
                ProgressIntentReceiver.broadcastProgressHideIntent(this);
                deletionInProgress = false;
            }
        } catch (RestException e) {
            e.printStackTrace();
            ProgressIntentReceiver.broadcastProgressHideIntent(this);
            deletionInProgress = false;
        } catch (Exception e) {
            e.printStackTrace();
            ProgressIntentReceiver.broadcastProgressHideIntent(this);
            deletionInProgress = false;
        }
    }

    @UiThread
    protected void removeOrganizationDone(int organizationId) {
        // Resets the current and last organization to 0 and removes the stored entries. It then
        // reloads the adapter so the removed organization disappears from the list before the
        // progress indicator is hidden.
        deploymentConfiguration.setOrgId(0);
        preferencesManager.removeOrganization(organizationId);
        preferencesManager.removeSelectedNearbySchoolId(organizationId);
        preferencesManager.setLastOrganization(0);
        organizationAdapter.loadOrganizations();
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
        deletionInProgress = false;
    }

    /**
     * Armed by the first back press and cleared by a delayed task 2000 ms later. Only a second
     * press inside that window leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            toaster.showToast(R.string.press_back_again_to_exit);
            // This Handler is created on the main thread, so the reset runs there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the visible bounds of a focused EditText, focus is cleared and
        // the keyboard hidden. The event is still passed on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    Utils.hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes it broadcasts a hide, so a progress indicator shown through
        // ProgressIntentReceiver is dismissed on return.
        ProgressIntentReceiver.broadcastProgressHideIntent(this);
    }

    @Override
    protected View getProgressIndicatorView() {
        // Gives the parent class this screen's bound progress view, which is null until the layout
        // is set.
        return progressIndicator;
    }
}
