/*
 * Maps each AppSystemFunction to whether it may open offline by listing the network-only values.
 * Any value not listed falls to the default branch and counts as usable offline.
 */
package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;

/**
 * Which app functions open without a network connection.
 */
public class AppSystemFunctionUtils {

    /**
     * False for the functions MainActivity opens only with a network (StudentId and HallPass may
     * work offline with a stored card, but not always).
     */
    public static boolean isOfflineFunction(AppSystemFunction appSystemFunction) {
        // Null is treated like a network-only function.
        if (appSystemFunction == null) {
            return false;
        }
        switch (appSystemFunction) {
            case Map:
            case TipLine:
            case Web:
            case StudentId:
            case HallPass:
            case MyAlerts:
            case MyProfile:
            case SupplyLists:
            case Language:
            case OkaloosaMyGrades:
                return false;
            // Every value not named above, including values added to the enum later, lands here.
            default:
                return true;
        }
    }
}
