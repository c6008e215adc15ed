/*
 * Builds the flat list of DrawerItem entries for the app's grid menu from AppSettings. A "My
 * Schools" entry may come first and a "My Profile" entry may come last around the configured menu
 * items. getMenuItems walks every section's items in order and drops those that isMenuItemValid
 * rejects. Each remaining item becomes a DrawerItem carrying either a resolved drawable id or the
 * icon string as given. The injected DeploymentConfiguration, OrganizationManager and
 * PreferencesManager decide which extra entries appear and which icons they use, while the Context
 * supplies resources and the package name.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class GridMenuItemProvider {

    @RootContext
    protected Context context;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * The order of the result is fixed: the multi-site entry, then the menu items in section
     * order, then the profile entry. AppSettings with no valid items still yields the extra
     * entries when their conditions hold.
     */
    public List<DrawerItem> getMenuItems(AppSettings appSettings) {
        List<DrawerItem> items = new ArrayList<>();

        if (this.deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE) {
            addMySchools(items);
        }

        for (MenuSection section : appSettings.getMenuSections()) {
            for (MenuItem menuItem : section.getMenuItems()) {
                if (!isMenuItemValid(menuItem)) { continue; }
                // The name is known to be non-empty here because isMenuItemValid passed, so
                // capitalization never sees a null or empty name.
                String name = StringUtils.capitalizeFirstLetter(menuItem.getName());

                // A local icon is a drawable name inside this package and is turned into a
                // resource id; any other icon is handed to DrawerItem as the raw string.
                if (menuItem.isLocalIcon()) {
                    // This default survives only when getIdentifier throws; otherwise the
                    // assignment inside the try replaces it.
                    int icon = R.drawable.slide_menu_icon;
                    try {
                        icon = context.getResources().getIdentifier(menuItem.getIcon(), "drawable", context.getPackageName());
                    } catch (Exception ignored) {}
                    items.add(new DrawerItem(icon, name, menuItem.getSystemFunction(), menuItem.getLinkUrl(), menuItem.isOpenInExternalBrowser(), menuItem.getItemId()));
                } else {
                    items.add(new DrawerItem(menuItem.getIcon(), name, menuItem.getSystemFunction(), menuItem.getLinkUrl(), menuItem.isOpenInExternalBrowser(), menuItem.getItemId()));
                }
            }
        }

        // Either condition is enough: a deployment login type other than NONE, or login enabled in
        // the organization manager's current settings. The settings checked here are the
        // manager's, not the appSettings argument.
        if (deploymentConfiguration.getLoginType() != DeploymentConfiguration.LoginType.NONE || organizationManager.getAppSettings().getAuthOptions().isLoginEnabled()) {
            addMyProfileSection(items);
        }

        return items;
    }

    /**
     * The icon falls through three sources: a non-empty icon string saved in preferences, then a
     * drawable named by the deployment configuration, then the bundled nav_schools drawable. The
     * entry has no link and item id 0.
     */
    private void addMySchools(List<DrawerItem> items) {
        int mySitesIcon;

        String title = organizationManager.getMySchoolsTitle();

        if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorMenuIcon())) {
            items.add(new DrawerItem(preferencesManager.getOrganizationSelectorMenuIcon(), title, AppSystemFunction.DistrictMySites, null, false, 0));
        } else {
            if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesIcon())) {
                try {
                    mySitesIcon = context.getResources().getIdentifier(deploymentConfiguration.getMySitesIcon(), "drawable", context.getPackageName());
                } catch (Exception e) {
                    mySitesIcon = R.drawable.nav_schools;
                }
            } else {
                mySitesIcon = R.drawable.nav_schools;
            }

            items.add(new DrawerItem(mySitesIcon, title, AppSystemFunction.DistrictMySites, null, false, 0));
        }
    }

    /**
     * The theme's profile icon string is used when present; otherwise the bundled my_profile_icon
     * drawable is used.
     */
    private void addMyProfileSection(List<DrawerItem> items) {
        String title = context.getString(R.string.my_profile);

        String icon = organizationManager.getAppTheme().getProfileIcon();
        if (StringUtils.isNullOrEmpty(icon)) {
            items.add(new DrawerItem(R.drawable.my_profile_icon, title, AppSystemFunction.MyProfile, null, false, 0));
        } else {
            items.add(new DrawerItem(icon, title, AppSystemFunction.MyProfile, null, false, 0));
        }
    }

    /**
     * Rejects items missing a system function, icon or name. Web items must also carry a link URL,
     * and OpenResource items need a link that ResourceUrlParser accepts. Every other function
     * passes once the first checks hold.
     */
    private boolean isMenuItemValid(MenuItem menuItem) {
        if (menuItem.getSystemFunction() == null || StringUtils.isNullOrEmpty(menuItem.getIcon()) || StringUtils.isNullOrEmpty(menuItem.getName())) {
            return false;
        }
        if (menuItem.getSystemFunction() == AppSystemFunction.Web && StringUtils.isNullOrEmpty(menuItem.getLinkUrl())) {
            return false;
        }

        return menuItem.getSystemFunction() != AppSystemFunction.OpenResource || ResourceUrlParser.isValidResourceUrl(menuItem.getLinkUrl());
    }
}
