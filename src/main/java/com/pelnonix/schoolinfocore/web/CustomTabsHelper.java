/*
 * Picks the package of a browser to open Custom Tabs in by asking the package manager two
 * questions. First, which activity handles a web link by default. Second, which activities can
 * handle one at all, keeping only those that also offer the Custom Tabs connection service.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds a browser that offers Custom Tabs: the default browser when it does, otherwise the first
 * browser that does, or null when none does.
 */
public class CustomTabsHelper {

    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any plain http link would serve here; the intent exists only so that browsers match it.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultBrowser = pm.resolveActivity(viewIntent, 0);
        // This is null when nothing resolves. In that case no browser can equal it, and the first
        // capable one is returned.
        String defaultPackage = defaultBrowser != null && defaultBrowser.activityInfo != null ? defaultBrowser.activityInfo.packageName : null;

        String firstPackage = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(viewIntent, 0);
        for (ResolveInfo browser : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(browser.activityInfo.packageName);
            // A browser without the Custom Tabs connection service is skipped, even if it is the
            // default.
            if (pm.resolveService(serviceIntent, 0) == null) {
                continue;
            }
            if (browser.activityInfo.packageName.equals(defaultPackage)) {
                // The default browser wins at once when it supports Custom Tabs, wherever it
                // stands in the list.
                return defaultPackage;
            }
            if (firstPackage == null) {
                firstPackage = browser.activityInfo.packageName;
            }
        }
        // If no browser offers the service, this returns null.
        return firstPackage;
    }
}
