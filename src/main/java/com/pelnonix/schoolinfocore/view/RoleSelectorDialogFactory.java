/*
 * Shows a single-choice MaterialDialog of app roles. The roles come either from AppSettings, as
 * the self-registration roles or all roles, or straight from a list the caller passes in. The
 * roles list is a shared field: each show call or index lookup overwrites it, and the selection
 * callback reads it when the user taps. A later call before the tap therefore changes which role
 * an index maps to. On selection, the chosen role and the dialog are stored on the
 * RoleSelectedRunnable and its run method is called.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.service.AppSettingsService;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class RoleSelectorDialogFactory {
    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Stays null until a show call or getIndexOfAppRole sets it. buildDialog and the tap callback
     * both read it.
     */
    private List<AppRole> roles = null;

    /**
     * Defaults: no preselected role, self-registration roles, and a dialog that cannot be
     * cancelled.
     */
    public MaterialDialog showRoleSelectorDialog(Context context, int organizationId, RoleSelectedRunnable callback) {
        return showRoleSelectorDialog(context, organizationId, null, true, false, callback);
    }

    public MaterialDialog showRoleSelectorDialog(Context context, int organizationId, AppRole preSelectedAppRole, RoleSelectedRunnable callback) {
        return showRoleSelectorDialog(context, organizationId, preSelectedAppRole, true, false, callback);
    }

    public MaterialDialog showRoleSelectorDialog(Context context, int organizationId, AppRole preSelectedAppRole, boolean isSelfRegistration, boolean cancelable, RoleSelectedRunnable callback) {

        // The roles must be loaded first because buildDialog reads the field rather than taking a
        // list.
        initRoles(organizationId, isSelfRegistration);

        int checkedItem = getIndexOfAppRole(organizationId, preSelectedAppRole, isSelfRegistration);

        return buildDialog(context, checkedItem, cancelable, callback);
    }

    public MaterialDialog showRoleSelectorDialog(Context context, List<AppRole> appSettingRoles, RoleSelectedRunnable callback) {
        roles = appSettingRoles;

        // An index of -1 preselects nothing. The dialog also cannot be cancelled on this path.
        return buildDialog(context, -1, false, callback);
    }

    private MaterialDialog buildDialog(Context context, int checkedItem, boolean cancelable, RoleSelectedRunnable roleSelectedRunnable) {

        return new MaterialDialog.Builder(context)
                .title(R.string.select_your_role)
                .items(roles)
                .itemsCallbackSingleChoice(checkedItem, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is the tapped position in the roles list as it stands at tap time,
                        // not as it was when the dialog was built.
                        final AppRole appRole = roles.get(which);
                        roleSelectedRunnable.setAppRole(appRole);
                        roleSelectedRunnable.setDialog(dialog);
                        roleSelectedRunnable.run();

                        // Returning true accepts the tapped choice as the selection.
                        return true;
                    }
                }).cancelable(cancelable)
                .show();
    }

    private void initRoles(int organizationId, boolean isSelfRegistration) {
        AppSettings appSettings;

        // Uses the organization's cached settings when present. Otherwise it falls back to the
        // argument-less getAppSettings.
        if (appSettingsService.isAppSettingsInCache(organizationId)) {
            appSettings = appSettingsService.getAppSettings(organizationId);
        } else {
            appSettings = appSettingsService.getAppSettings();
        }

        //initialize roles
        roles = isSelfRegistration
            ? appSettings.getAuthOptions().getSelfRegistrationRoles()
            : appSettings.getAuthOptions().getAllRoles();
    }

    /**
     * Defaults to matching against the self-registration roles.
     */
    public int getIndexOfAppRole(int organizationId, AppRole preSelectedAppRole){
        return getIndexOfAppRole(organizationId, preSelectedAppRole, true);
    }

    public int getIndexOfAppRole(int organizationId, AppRole preSelectedAppRole, boolean selfRegistration){
        initRoles(organizationId, selfRegistration);

        // Stays -1 when preSelectedAppRole is null or no id matches. For example, roles with ids
        // 3, 7, 9 and a preselected id of 7 give index 1.
        int checkedItem = -1;

        if (preSelectedAppRole != null) {

            for (int i = 0; i < roles.size(); i++) {
                if (preSelectedAppRole.getId() == roles.get(i).getId()) {
                    checkedItem = i;
                    break;
                }
            }
        }

        return checkedItem;
    }
}
