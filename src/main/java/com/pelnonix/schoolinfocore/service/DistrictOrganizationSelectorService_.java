/*
 * Wraps DistrictOrganizationSelectorService as one shared instance and sends its annotated methods
 * to the right thread. getInstance_ builds it once with the application context and fills every
 * dependency from each bean's own getInstance_. Main-thread methods are re-posted through
 * UiThreadExecutor and background ones through BackgroundExecutor, and each override then calls
 * the inherited logic. The caller never waits for the work.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictOrganizationSelectorService_
    extends DistrictOrganizationSelectorService
{
    private Context context_;

    /**
     * Set on the first getInstance_ call; the context passed on later calls is ignored.
     */
    private static DistrictOrganizationSelectorService_ instance_;

    private DistrictOrganizationSelectorService_(Context context) {
        context_ = context;
    }

    public static DistrictOrganizationSelectorService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is parked while the instance is built, so wiring the instance registers
            // with no view notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DistrictOrganizationSelectorService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Each dependency comes from its own class's getInstance_, so this service shares whatever
     * those calls return.
     */
    private void init_() {
        preferencesManager = PreferencesManager_.getInstance_(context_);
        userProfileService = UserProfileService_.getInstance_(context_);
        subscriptionService = SubscriptionService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        startupService = StartupService_.getInstance_(context_);
        roleService = RoleService_.getInstance_(context_);
        toaster = Toaster_.getInstance_(context_);
        restService = RestService_.getInstance_(context_);
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(context_);
        appIconService = AppIconService_.getInstance_(context_);
    }

    @Override
    public void openOrganization(final DistrictOrganizationsActivity activity, final DistrictOrganizationModel model) {
        // Posts the inherited method to the main thread with an empty task id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationSelectorService_.super.openOrganization(activity, model);
            }
        }, 0L);
    }

    @Override
    protected void showLoginHelpDialog(final String loginHelpText, final String districtName) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationSelectorService_.super.showLoginHelpDialog(loginHelpText, districtName);
            }
        }, 0L);
    }

    /**
     * Lets the background auth check start the login activity from the main thread.
     */
    @Override
    protected void startLoginActivity(final DistrictOrganizationModel district) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationSelectorService_.super.startLoginActivity(district);
            }
        }, 0L);
    }

    /**
     * Background steps call this, so hiding progress and toasting happen on the main thread; the
     * no-argument form also reaches this override because it calls through this.
     */
    @Override
    protected void selectOrganizationDone(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationSelectorService_.super.selectOrganizationDone(errorMessage);
            }
        }, 0L);
    }

    /**
     * startOrganization is also reached from background steps, and this post is what lets it touch
     * the activity.
     */
    @Override
    protected void startOrganization(final DistrictOrganizationModel district) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationSelectorService_.super.startOrganization(district);
            }
        }, 0L);
    }

    /**
     * Also re-entered from onRoleSelected after a failed update, which runs in the background.
     */
    @Override
    protected void showRoleSelectorDialog(final DistrictOrganizationModel model, final List<AppRole> selfRegRoles) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DistrictOrganizationSelectorService_.super.showRoleSelectorDialog(model, selfRegRoles);
            }
        }, 0L);
    }

    @Override
    protected void checkOrganizationAuthOptions(final DistrictOrganizationModel district) {
        // A background task with an empty id and serial and no delay; any Throwable from the
        // inherited method is handed to the default uncaught-exception handler instead of being
        // dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationSelectorService_.super.checkOrganizationAuthOptions(district);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void markAppSelected(final int districtId) {
        // Fired from openOrganization, so it runs alongside the rest of the selection flow.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationSelectorService_.super.markAppSelected(districtId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void onRoleSelected(final AppRole appRole, final DistrictOrganizationModel model, final List<AppRole> selfRegRoles) {
        // Called from the role picker's callback on the main thread, so roleService.updateRole
        // does not run on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DistrictOrganizationSelectorService_.super.onRoleSelected(appRole, model, selfRegRoles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
