/*
 * Static switches that enable features per app build by testing the package name against fixed
 * text, and for current location also requiring the current organization id to equal 2.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.OrganizationManager_;

public class FeatureChecker {
    public static boolean showOver18Dialog(Context context) {
            return context.getPackageName().contains("fourtwentydevs");
    }

    public static boolean useCurrentLocation(Context context) {
        return context.getPackageName().contains("fourtwentydevs") && OrganizationManager_.getInstance_(context).getCurrentOrgId() == 2;
    }

    public static boolean calendarStartsOnMonday(Context context) {
        return "com.sia.dhahranhs".equals(context.getPackageName().toLowerCase());
    }
}
