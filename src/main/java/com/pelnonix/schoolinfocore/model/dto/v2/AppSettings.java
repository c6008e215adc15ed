/*
 * Carries an organization's app-wide settings: flags, date format strings, and nested objects for
 * theme, images, menus, bottom bar, about, links, password, hall-pass, auth and district data.
 * Each field has a plain getter and setter except the theme, whose getter builds and keeps a
 * default AppTheme from orgColor when none was set. A caller that wants that fallback theme to
 * follow the organization color must set orgColor before the first getAppTheme call, because the
 * built theme is stored and later orgColor changes never reach it.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

public class AppSettings extends Content {
    private int orgId;
    /**
     * Besides being returned as is, this string seeds the fallback theme; getDefaultTheme accepts
     * it with or without a leading '#' and uses opaque black when it is null, empty or
     * unparseable.
     */
    private String orgColor;
    private String organizationName;
    private boolean openAllLinksInBrowser;
    /**
     * Both format strings are passed through untouched; nothing here checks that they are valid
     * patterns.
     */
    private String dateFormat;
    private String dateTimeFormat;
    private boolean allEventsCalendarEnabled;
    private boolean studentIdVisible;
    private boolean openSupplyListBuyListInBrowser;

    /**
     * Stays null until setAppTheme is called or getAppTheme fills it lazily on first read.
     */
    private AppTheme appTheme;
    private AppImages images;
    private ReachSettings reachSettings;
    /**
     * The lists are stored and handed back as the same objects, so changing a list returned by a
     * getter changes these settings too.
     */
    private List<MenuSection> menuSections;
    private List<BottomBarItem> bottomBarItems;

    private About aboutInfo;
    private CancellationInfo cancellationInfo;
    private ExternalLinks externalLinks;

    private PasswordOptions passwordOptions;
    private HallPassSettings hallPassSettings;
    private AuthOptions authOptions;
    private DistrictInfo districtInfo;


    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgColor() {
        return orgColor;
    }

    public void setOrgColor(String orgColor) {
        this.orgColor = orgColor;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public boolean isOpenAllLinksInBrowser() {
        return openAllLinksInBrowser;
    }

    public void setOpenAllLinksInBrowser(boolean openAllLinksInBrowser) {
        this.openAllLinksInBrowser = openAllLinksInBrowser;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public boolean isAllEventsCalendarEnabled() {
        return allEventsCalendarEnabled;
    }

    public void setAllEventsCalendarEnabled(boolean allEventsCalendarEnabled) {
        this.allEventsCalendarEnabled = allEventsCalendarEnabled;
    }

    public boolean isStudentIdVisible() {
        return studentIdVisible;
    }

    public void setStudentIdVisible(boolean studentIdVisible) {
        this.studentIdVisible = studentIdVisible;
    }

    public boolean isOpenSupplyListBuyListInBrowser() {
        return openSupplyListBuyListInBrowser;
    }

    public void setOpenSupplyListBuyListInBrowser(boolean openSupplyListBuyListInBrowser) {
        this.openSupplyListBuyListInBrowser = openSupplyListBuyListInBrowser;
    }

    public AppImages getImages() {
        return images;
    }

    public void setImages(AppImages images) {
        this.images = images;
    }

    public ReachSettings getReachSettings() {
        return reachSettings;
    }

    public void setReachSettings(ReachSettings reachSettings) {
        this.reachSettings = reachSettings;
    }

    public List<MenuSection> getMenuSections() {
        return menuSections;
    }

    public void setMenuSections(List<MenuSection> menuSections) {
        this.menuSections = menuSections;
    }

    public List<BottomBarItem> getBottomBarItems() {
        return bottomBarItems;
    }

    public void setBottomBarItems(List<BottomBarItem> bottomBarItems) {
        this.bottomBarItems = bottomBarItems;
    }

    public About getAboutInfo() {
        return aboutInfo;
    }

    public void setAboutInfo(About aboutInfo) {
        this.aboutInfo = aboutInfo;
    }

    public CancellationInfo getCancellationInfo() {
        return cancellationInfo;
    }

    public void setCancellationInfo(CancellationInfo cancellationInfo) {
        this.cancellationInfo = cancellationInfo;
    }

    public ExternalLinks getExternalLinks() {
        return externalLinks;
    }

    public void setExternalLinks(ExternalLinks externalLinks) {
        this.externalLinks = externalLinks;
    }

    public PasswordOptions getPasswordOptions() {
        return passwordOptions;
    }

    public void setPasswordOptions(PasswordOptions passwordOptions) {
        this.passwordOptions = passwordOptions;
    }

    public HallPassSettings getHallPassSettings() {
        return hallPassSettings;
    }

    public void setHallPassSettings(HallPassSettings hallPassSettings) {
        this.hallPassSettings = hallPassSettings;
    }

    public AuthOptions getAuthOptions() {
        return authOptions;
    }

    public void setAuthOptions(AuthOptions authOptions) {
        this.authOptions = authOptions;
    }

    public DistrictInfo getDistrictInfo() {
        return districtInfo;
    }

    public void setDistrictInfo(DistrictInfo districtInfo) {
        this.districtInfo = districtInfo;
    }

    /**
     * Passing null here makes the next getAppTheme call build a fresh default theme from the
     * orgColor current at that moment.
     */
    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public AppTheme getAppTheme() {
        // A theme that was set or built earlier is returned unchanged, even if orgColor has
        // changed since.
        if (appTheme != null) {
            return appTheme;
        }

        // Example: orgColor "1e88e5" becomes "#1e88e5" and colors the menu, menu tint, border,
        // navbar, bottom bar and buttons of the built theme; the theme is then stored, so every
        // later call returns this same object.
        appTheme = AppTheme.getDefaultTheme(orgColor);
        return appTheme;
    }

}
