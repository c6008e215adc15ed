/*
 * Switches the launcher icon by enabling one activity alias per organization and disabling the
 * alias that was active before, and records the enabled alias in preferences. changeIcon builds an
 * alias name from the package name, a region suffix and the org id. It enables that alias, posts a
 * sticky event, then disables the previous alias, falling back to resetIcon if enabling fails.
 * canChangeIcon checks whether the package declares any default or region alias. The resource-id
 * methods look up a drawable named by region prefix and org id.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelnonix.schoolinfocore.event.AppIconChangedEvent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class AppIconService {
    private static final String CA_ALIAS = ".CaOrg";
    private static final String US_ALIAS = ".UsOrg";

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Returns true at the first declared activity whose name equals the default alias or contains
     * either region suffix. Any exception thrown while reading the package info, including a null
     * activities array, is printed and yields false.
     */
    public boolean canChangeIcon() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.name.equals(getDefaultAliasName()) || activityInfo.name.contains(US_ALIAS)
                        || activityInfo.name.contains(CA_ALIAS)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Enables the default alias before disabling the current one, so the old alias is disabled
     * only once enabling has succeeded. Returns early when the default is already current or
     * cannot be enabled.
     */
    public void resetIcon() {
        String defaultAlias = getDefaultAliasName();
        String currentAlias = preferencesManager.getCurrentActivityAlias();
        if (defaultAlias.equals(currentAlias) || !enableAlias(defaultAlias)) {
            return;
        }
        disableAlias(currentAlias);
    }

    public void changeIcon(int orgId, boolean isCanada) {
        if (preferencesManager.isAppIconChangesDisabled()) {
            return;
        }
        // For example, package "com.x" with isCanada true and orgId 12 gives "com.x.CaOrg12".
        String alias = context.getPackageName() + (isCanada ? CA_ALIAS : US_ALIAS) + orgId;
        String currentAlias = preferencesManager.getCurrentActivityAlias();
        if (alias.equals(currentAlias)) {
            return;
        }
        // When no alias has been stored yet, the default alias is assumed to be the active one and
        // is disabled. The event is sticky, so subscribers that register later still receive the
        // new alias.
        if (enableAlias(alias)) {
            Bus.postSticky(new AppIconChangedEvent(alias));
            disableAlias(currentAlias == null ? getDefaultAliasName() : currentAlias);
        } else {
            resetIcon();
        }
    }

    public Integer getCurrentAppIconResourceId() {
        return getAppIconResourceId(organizationManager.getCurrentOrgId());
    }

    /**
     * Returns null for orgId 0 or below, and when the lookup throws. The prefix is "ca" only when
     * the current base URL equals the regional host, so orgId 7 on any other host gives
     * "ic_us_org_7". getIdentifier returns 0, not null, when no such drawable exists.
     */
    public Integer getAppIconResourceId(int orgId) {
        if (orgId > 0) {
            String resourcePrefix = "https://www.regional-host.example".equals(RestService.CURRENT_BASE_URL) ? "ca" : "us";
            String resourceName = String.format("ic_%s_org_%d", resourcePrefix, orgId);
            try {
                return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes the component state and stores the alias in preferences only when the alias is not
     * already enabled. An alias that is already enabled returns true without updating the stored
     * alias. DONT_KILL_APP keeps the running process alive across the change. Returns false only
     * when an exception is caught.
     */
    private boolean enableAlias(String aliasName) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName aliasComponentName = getComponentName(aliasName);
            int enabledSetting = pm.getComponentEnabledSetting(aliasComponentName);
            if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                pm.setComponentEnabledSetting(aliasComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                preferencesManager.setCurrentActivityAlias(aliasName);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Failures are printed and swallowed, and callers get no result, so a failed disable can leave
     * two aliases enabled.
     */
    private void disableAlias(String aliasName) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName aliasComponentName = getComponentName(aliasName);
            int enabledSetting = pm.getComponentEnabledSetting(aliasComponentName);
            if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(aliasComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ComponentName getComponentName(String aliasName) {
        return new ComponentName(context.getPackageName(), aliasName);
    }

    private String getDefaultAliasName() {
        return context.getPackageName() + ".Default";
    }
}
