/*
 * Builds the navigation drawer as a sequence of titled sections, each backed by its own
 * MenuItemAdapter. setupMenu adds the sections in a fixed order: an optional My Schools section,
 * then one section per configured menu section, then optional profile, portal exit and video tour
 * sections. Deployment configuration, the current organization and stored preferences decide which
 * of the optional sections appear. Menu items that fail isMenuItemValid are skipped.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class MenuAdapter extends SeparatedListAdapter {

	@Bean protected DeploymentConfiguration deploymentConfiguration;
	@Bean protected OrganizationManager organizationManager;
	@Bean protected PreferencesManager preferencesManager;

	/**
	 * Section order follows call order: for a multi-site app with login and video tour enabled,
	 * the drawer reads My Schools, the config sections, profile, then video tour.
	 */
	public void setupMenu(AppSettings appSettings) {
		if(deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE || showPortalDistrictOrgSelector()) {
			addMySchoolsSection();
		}

		// Maintain a flag about whether the Home item has been added
		boolean hasAddedHome = false;

		for(MenuSection section : appSettings.getMenuSections()) {
			MenuItemAdapter sectionAdapter = MenuItemAdapter_.getInstance_(context);
			List<DrawerItem> drawerItems = new ArrayList<>();

			// If the Home item hasn't yet been added, and the app is using a grid menu,
			// add the Home item to the beginning of the first section
			if (!hasAddedHome && appSettings.getAppTheme().isUseGridMenu()) {
				hasAddedHome = true;

				String name = StringUtils.capitalizeFirstLetter(context.getString(R.string.Home));

				drawerItems.add(new DrawerItem(
						R.drawable.ic_apps_white_24dp,
						name,
						AppSystemFunction.Home,
						null,
						false,
						0
				));
			}

			for(MenuItem menuItem : section.getMenuItems()) {

				if(!isMenuItemValid(menuItem)) {
					continue;
				}

				String name = StringUtils.capitalizeFirstLetter(menuItem.getName());

				// Local icons are drawable names resolved in this package; other icons are passed
				// through as strings to the DrawerItem string constructor.
				if(menuItem.isLocalIcon()) {
					// first try to get the icon for the menu item from drawable resources
					int iconResourceId = R.drawable.slide_menu_icon;
					try {
						iconResourceId = context.getResources().getIdentifier(menuItem.getIcon(), "drawable", context.getPackageName());
					} catch(Exception e) {
					}
					drawerItems.add(new DrawerItem(
							iconResourceId,
							name,
							menuItem.getSystemFunction(),
							menuItem.getLinkUrl(),
							menuItem.isOpenInExternalBrowser(),
							menuItem.getItemId()
							));
				} else {
					drawerItems.add(new DrawerItem(
							menuItem.getIcon(),
							name,
							menuItem.getSystemFunction(),
							menuItem.getLinkUrl(),
							menuItem.isOpenInExternalBrowser(),
							menuItem.getItemId()
							));
				}
			}

			// Sections left with no valid items are not added at all, so they produce no header.
			if(drawerItems.size() > 0) {
				sectionAdapter.setItems(drawerItems);
				addSection(section.getHeader(), sectionAdapter);
			}
		}

		// The profile section appears if either the deployment login type or the organization's
		// auth options allow login.
		if (deploymentConfiguration.getLoginType() != DeploymentConfiguration.LoginType.NONE || organizationManager.getAppSettings().getAuthOptions().isLoginEnabled()) {
			addMyProfileSection();
		}

		if(deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
			addPortalSection();
		}

		if (deploymentConfiguration.isVideoTourEnabled()) {
			addVideoTourSection();
		}
	}

	/**
	 * True only for a portal app whose stored district app lists the current organization; for
	 * example, with organizations 5 and 7 and current org 7, the result is true.
	 */
	private boolean showPortalDistrictOrgSelector() {
		if(deploymentConfiguration.getAppType() != DeploymentConfiguration.AppType.PORTAL)
			return false;

		PortalAppModel selectedDistrictApp = preferencesManager.getCurrentDistrictApp();
		if(selectedDistrictApp == null)
			return false;

		for(PortalAppModel organization : selectedDistrictApp.getOrganizations()) {
			if(organizationManager.getCurrentOrgId() == organization.getId()) {
				return true;
			}
		}
		return false;
	}

	private void addMyProfileSection() {
		MenuItemAdapter sectionAdapter = MenuItemAdapter_.getInstance_(context);
		ArrayList<DrawerItem> drawerItems = new ArrayList<>();
		String name = context.getString(R.string.my_profile);
		// A theme profile icon string takes precedence; the bundled my_profile_icon is used when
		// it is null or empty.
		String profileIcon = organizationManager.getAppTheme().getProfileIcon();
		if(StringUtils.isNullOrEmpty(profileIcon)) {
			drawerItems.add(new DrawerItem(R.drawable.my_profile_icon, name, AppSystemFunction.MyProfile, null, false, 0));
		} else {
			drawerItems.add(new DrawerItem(profileIcon, name, AppSystemFunction.MyProfile, null, false, 0));
		}
		sectionAdapter.setItems(drawerItems);
		addSection("", sectionAdapter);
	}

	private void addMySchoolsSection() {
		MenuItemAdapter sectionAdapter = MenuItemAdapter_.getInstance_(context);
		ArrayList<DrawerItem> drawerItems = new ArrayList<>();
		String mySchools = organizationManager.getMySchoolsTitle();

		// Icon precedence: the stored selector icon string, then the deployment My Sites drawable
		// name, then nav_schools.
		if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorMenuIcon())) {
			drawerItems.add(new DrawerItem(preferencesManager.getOrganizationSelectorMenuIcon(), mySchools, AppSystemFunction.DistrictMySites, null, false, 0));
		} else {
			int icon = R.drawable.nav_schools;
			if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getMySitesIcon())) {
				try {
					icon = context.getResources().getIdentifier(deploymentConfiguration.getMySitesIcon(), "drawable", context.getPackageName());
				} catch (Exception e) {
					icon = R.drawable.nav_schools;
				}
			}
			drawerItems.add(new DrawerItem(icon, mySchools, AppSystemFunction.DistrictMySites, null, false, 0));
		}

		sectionAdapter.setItems(drawerItems);
		// Unlike the profile and portal sections, this one is titled with the My Schools text.
		addSection(mySchools, sectionAdapter);
	}

	private void addPortalSection() {
		MenuItemAdapter sectionAdapter = MenuItemAdapter_.getInstance_(context);
		ArrayList<DrawerItem> drawerItems = new ArrayList<>();
		// The exit item is mapped to the MySites function, not to a separate exit function.
		drawerItems.add(new DrawerItem(R.drawable.ic_exit_to_app_white_24dp, context.getString(R.string.exit), AppSystemFunction.MySites, null, false, 0));
		sectionAdapter.setItems(drawerItems);
		addSection("", sectionAdapter);
	}

	private void addVideoTourSection() {
		MenuItemAdapter sectionAdapter = MenuItemAdapter_.getInstance_(context);
		ArrayList<DrawerItem> drawerItems = new ArrayList<>();
		String name = context.getString(R.string.video_tour);
		drawerItems.add(new DrawerItem(R.drawable.baseline_videocam_white_24, name, AppSystemFunction.VideoTour, null, false, 0));
		sectionAdapter.setItems(drawerItems);
		addSection(name, sectionAdapter);
	}

	/**
	 * Items need a system function, icon and name; Web items also need a link URL, and
	 * OpenResource items a URL that ResourceUrlParser accepts.
	 */
	private boolean isMenuItemValid(MenuItem menuItem) {
		if(menuItem.getSystemFunction() == null)
			return false;
		if(StringUtils.isNullOrEmpty(menuItem.getIcon()))
			return false;
		if(StringUtils.isNullOrEmpty(menuItem.getName()))
			return false;
		if(menuItem.getSystemFunction() == AppSystemFunction.Web && StringUtils.isNullOrEmpty(menuItem.getLinkUrl()))
			return false;
		if(menuItem.getSystemFunction() == AppSystemFunction.OpenResource && !ResourceUrlParser.isValidResourceUrl(menuItem.getLinkUrl()))
			return false;

		return true;
	}

}
