/*
 * Holds, for the whole app, which organization is current and its loaded app settings, and derives
 * display names from them. Callers set the org id and the settings. getAppTheme, the title lookups
 * and the terminology getters read these together with PreferencesManager and
 * DeploymentConfiguration, and each falls back to a string resource when nothing is set. The state
 * lives in one singleton, so every screen sees the same current organization.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The organization the app shows now, with its app settings and theme, and the names the
 * district uses for its organizations.
 */
@EBean(scope = EBean.Scope.Singleton)
public class OrganizationManager {

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    /**
     * Stays 0 until setCurrentOrgId is called.
     */
    private int currentOrgId;
    /**
     * Null until setAppSettings is called, and clearAppSettings resets it to null. While it is
     * null, the title lookups return null and the theme falls back to the default.
     */
    private AppSettings appSettings;

    public int getCurrentOrgId() {
        return currentOrgId;
    }

    public void setCurrentOrgId(int currentOrgId) {
        this.currentOrgId = currentOrgId;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public void clearAppSettings() {
        this.appSettings = null;
    }

    /**
     * Never null: without app settings the default theme is used.
     */
    public AppTheme getAppTheme() {
        return appSettings != null ? appSettings.getAppTheme() : AppTheme.getDefaultTheme(null);
    }

    /**
     * The name of the first menu item that opens this function, or null when the menu has none.
     */
    public String getTitleForAppFunction(AppSystemFunction appSystemFunction) {
        if (appSettings == null || appSettings.getMenuSections() == null) {
            return null;
        }
        for (MenuSection section : appSettings.getMenuSections()) {
            // A section with a null item list is skipped instead of failing.
            if (section.getMenuItems() == null) {
                continue;
            }
            for (MenuItem menuItem : section.getMenuItems()) {
                // An item with a blank name is passed over, so a later named item can still match;
                // e.g. "home" is returned as "Home".
                if (menuItem.getSystemFunction() == appSystemFunction && !StringUtils.isNullOrEmpty(menuItem.getName())) {
                    return StringUtils.capitalizeFirstLetter(menuItem.getName());
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the Home string resource when no menu item names the Home function.
     */
    public String getHomeTitle(Context context) {
        String title = getTitleForAppFunction(AppSystemFunction.Home);
        return StringUtils.isNullOrEmpty(title) ? context.getString(R.string.Home) : title;
    }

    /**
     * The district's menu title wins over the deployment's text resource, then "My Schools".
     */
    public String getMySchoolsTitle() {
        if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorMenuTitle())) {
            return preferencesManager.getOrganizationSelectorMenuTitle();
        }
        // Turns the configured resource name into its string through Utils.
        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesTextResourceName())) {
            return Utils.getStringResourceByName(context, deploymentConfiguration.getMySitesTextResourceName());
        }
        return context.getString(R.string.My_Schools);
    }

    /**
     * Returns the current district's own word for an organization. It falls back to the school
     * string resource when no district is stored or the district's word is empty.
     */
    public String getOrganizationTerminology() {
        PortalAppModel district = preferencesManager.getCurrentDistrictApp();
        if (district != null && !StringUtils.isNullOrEmpty(district.getOrganizationTerminology())) {
            return district.getOrganizationTerminology();
        }
        return context.getString(R.string.school);
    }

    public String getOrganizationTerminologyPlural() {
        PortalAppModel district = preferencesManager.getCurrentDistrictApp();
        if (district != null && !StringUtils.isNullOrEmpty(district.getOrganizationTerminologyPlural())) {
            return district.getOrganizationTerminologyPlural();
        }
        // Without a district plural, an s is added to the singular, e.g. "school" gives "schools".
        return getOrganizationTerminology() + "s";
    }
}
