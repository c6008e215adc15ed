/*
 * Holds one process-wide deployment profile read from the app manifest's meta-data: organization
 * and site ids, server base URL, app and login type, display texts, icons and flags.
 * setupDeploymentConfiguration reads each key in its own try block, so a missing or malformed
 * value keeps its default. It then hands the collected values to setup, which maps the type
 * strings to enums, stores everything and marks setupCompleted. Until that call has run the
 * getters return null, zero or false, and isSetupCompleted tells which state applies. On a
 * targeted launch, setup also points the shared RestService at the resolved base URL.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DeploymentConfiguration {

    /**
     * Any AppType text other than standalone or multi-site ends up as PORTAL, and any LoginType
     * text other than required or optional ends up as NONE; see setup.
     */
    public enum AppType {PORTAL, STANDALONE, MULTI_SITE}
    public enum LoginType {REQUIRED, OPTIONAL, NONE}

    /**
     * Set by setup and also writable through setOrgId, which changes only this id and leaves the
     * rest of the profile as read from the manifest.
     */
    private int orgId;

    private int siteId;

    private String baseUrl;

    private AppType appType;

    private LoginType loginType;

    private String appName;

    private String mySitesTextResourceName;

    private String mySitesTitleTextResourceName;

    private String selectYourSiteTextResourceName;

    private String mySitesIcon;

    private String myAlertsSitesIcon;

    /**
     * This flag and videoTourEnabled are written straight from the manifest rather than through
     * setup, so a missing key leaves the earlier value, which is false on the first run.
     */
    private boolean debugMode;

    private boolean videoTourEnabled;

    /**
     * Stays false until setup has stored the profile, so it also tells whether
     * setupDeploymentConfiguration was ever called.
     */
    private boolean setupCompleted;

    @Bean
    protected RestService restService;

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getSiteId() {
        return siteId;
    }

    public AppType getAppType() {
        return appType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getMySitesTextResourceName() {
        return mySitesTextResourceName;
    }

    public String getMySitesTitleTextResourceName() {
        return mySitesTitleTextResourceName;
    }

    public String getSelectYourSiteTextResourceName() {
        return selectYourSiteTextResourceName;
    }

    public String getMySitesIcon() {
        return mySitesIcon;
    }

    public String getMyAlertsSitesIcon() {
        return myAlertsSitesIcon;
    }

    public boolean isVideoTourEnabled() {
        return videoTourEnabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isSetupCompleted() {
        return setupCompleted;
    }

    public RestService getRestService() {
        return restService;
    }

    /**
     * isTargetedLaunch only decides whether RestService is re-pointed at the base URL at the end;
     * the manifest values are read either way.
     */
    public void setupDeploymentConfiguration(Context context, boolean isTargetedLaunch) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        // If the package lookup fails, applicationInfo stays null and every later read throws
        // inside its own try block, so all values fall back to their defaults.
        try {
            // Build our deployment configuration from our manifest file values.
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int orgId = 0;
        try {
            // The raw value may be an Integer or a String; going through String.valueOf lets both
            // parse, e.g. 42 becomes "42" and then 42. A missing key yields the text "null", whose
            // parse fails and leaves 0.
            orgId = Integer.valueOf(String.valueOf(applicationInfo.metaData.get("OrgId")));
        } catch (Exception ignore) { }

        int siteId = 0;
        try {
            siteId = Integer.valueOf(String.valueOf(applicationInfo.metaData.get("SiteId")));
        } catch (Exception ignore) { }

        // The app type defaults to portal here and the login type to none below, so setup never
        // receives a null type string.
        String appType = "portal";
        try {
            if (applicationInfo.metaData.get("AppType") != null)
                appType = String.valueOf(applicationInfo.metaData.get("AppType"));
        } catch (Exception ignore) { }

        String baseUrl = null;
        try {
            if (applicationInfo.metaData.get("BaseUrl") != null)
                baseUrl = String.valueOf(applicationInfo.metaData.get("BaseUrl"));
        } catch (Exception ignore) { }

        String appName = "SchoolInfoApp";
        try {
            // getApplicationLabel returns a CharSequence; if it is not a String the cast throws
            // and the fixed default name stays.
            appName = (String) pm.getApplicationLabel(applicationInfo);
        } catch (Exception ignore) { }

        String mySitesText = null;
        try {
            if (applicationInfo.metaData.get("MySitesText") != null)
                mySitesText = String.valueOf(applicationInfo.metaData.get("MySitesText"));
        } catch (Exception ignore) { }

        String mySitesTitleText = null;
        try {
            if (applicationInfo.metaData.get("MySitesTitleText") != null)
                mySitesTitleText = String.valueOf(applicationInfo.metaData.get("MySitesTitleText"));
        } catch (Exception ignore) { }

        String selectYourSiteText = null;
        try {
            if (applicationInfo.metaData.get("SelectYourSiteText") != null)
                selectYourSiteText = String.valueOf(applicationInfo.metaData.get("SelectYourSiteText"));
        } catch (Exception ignore) { }

        String mySitesIcon = null;
        try {
            if (applicationInfo.metaData.get("MySitesIcon") != null)
                mySitesIcon = String.valueOf(applicationInfo.metaData.get("MySitesIcon"));
        } catch (Exception ignore) { }

        String myAlertSitesIcon = null;
        try {
            if (applicationInfo.metaData.get("MyAlertsSitesIcon") != null)
                myAlertSitesIcon = String.valueOf(applicationInfo.metaData.get("MyAlertsSitesIcon"));
        } catch (Exception  ignore) { }

        String loginType = "none";
        try {
            if (applicationInfo.metaData.get("LoginType") != null)
                loginType = String.valueOf(applicationInfo.metaData.get("LoginType"));
        } catch (Exception ignore) { }

        // Boolean.valueOf gives true only for the text true in any letter case; any other value
        // gives false.
        try {
            if (applicationInfo.metaData.get("DebugMode") != null)
                debugMode = Boolean.valueOf(String.valueOf(applicationInfo.metaData.get("DebugMode")));
        } catch (Exception ignore) { }

        try {
            if (applicationInfo.metaData.get("VideoTourEnabled") != null)
                videoTourEnabled = Boolean.valueOf(String.valueOf(applicationInfo.metaData.get("VideoTourEnabled")));
        } catch (Exception ignore) { }

        // A base URL that is missing, empty or not starting with http (a bare host name, say) is
        // replaced by the fixed default server URL before setup stores it.
        setup(appType, orgId, siteId, (StringUtils.isNullOrEmpty(baseUrl) || !baseUrl.startsWith("http")) ? "https://admin.backend.example" : baseUrl,
                appName, mySitesText, mySitesTitleText, selectYourSiteText, mySitesIcon, myAlertSitesIcon, loginType, isTargetedLaunch);
    }

    private void setup(String appType, int orgId, int siteId, String baseUrl, String appName, String mySitesTextResourceName,
                       String mySitesTitleTextResourceName, String selectYourSiteTextResourceName, String mySitesIcon,
                       String myAlertsSitesIcon, String loginType, boolean isTargetedLaunch) {
        // The match ignores case, so Multi-Site gives MULTI_SITE, while an unknown or misspelled
        // value stays PORTAL without any error.
        this.appType = AppType.PORTAL;

        if ("standalone".equals(appType.toLowerCase()))
            this.appType = AppType.STANDALONE;
        else if ("multi-site".equals(appType.toLowerCase())) {
            this.appType = AppType.MULTI_SITE;
        }

        // The same case-insensitive rule applies: Required gives REQUIRED, and anything
        // unrecognised stays NONE.
        this.loginType = LoginType.NONE;

        if ("required".equals(loginType.toLowerCase()))
            this.loginType = LoginType.REQUIRED;
        else if ("optional".equals(loginType.toLowerCase())) {
            this.loginType = LoginType.OPTIONAL;
        }

        this.orgId = orgId;
        this.siteId = siteId;
        this.baseUrl = baseUrl;
        this.appName = appName;
        this.mySitesTextResourceName = mySitesTextResourceName;
        this.mySitesTitleTextResourceName = mySitesTitleTextResourceName;
        this.selectYourSiteTextResourceName = selectYourSiteTextResourceName;
        this.mySitesIcon = mySitesIcon;
        this.myAlertsSitesIcon = myAlertsSitesIcon;
        // Set only after every field is stored, so a true flag means the full profile is in place.
        this.setupCompleted = true;

        // Only a targeted launch re-points the shared RestService; otherwise this method leaves it
        // untouched.
        if (isTargetedLaunch)
            restService.setupInstance(baseUrl);
    }
}
