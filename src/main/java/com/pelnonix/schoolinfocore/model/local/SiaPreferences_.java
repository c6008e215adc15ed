/*
 * Stores the SiaPreferences keys in an Android SharedPreferences file, with one typed accessor per
 * key for reading and a nested editor for writing. Each read accessor binds a key name to the
 * value returned when that key was never stored: false, 0 or the empty string. Writing starts with
 * edit(), which returns a SiaPreferencesEditor_ over the same SharedPreferences; its accessors
 * name the same keys, and values set through them are stored when the editor is applied. A key
 * string must match in the reader and the editor, or writes land under a key that reads never see.
 */
package com.pelnonix.schoolinfocore.model.local;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The SharedPreferencesHelper base keeps the SharedPreferences given to super and supplies
 * booleanField, stringField and intField for the accessors below.
 */
public final class SiaPreferences_
    extends SharedPreferencesHelper
{


    public SiaPreferences_(Context context) {
        // The file name is the Context's class name, less the app package, plus "_SiaPreferences",
        // opened in MODE_PRIVATE. With package org.sample and context org.sample.ui.HomeActivity,
        // the file is ui.HomeActivity_SiaPreferences. A different Context class therefore opens a
        // different file and sees none of these values.
        super(context.getSharedPreferences((getLocalClassName(context)+"_SiaPreferences"), Context.MODE_PRIVATE));
    }

    public SiaPreferencesEditor_ edit() {
        // Each call builds a new editor over the same preferences; values put on it are not stored
        // until that editor is applied.
        return new SiaPreferencesEditor_(getSharedPreferences());
    }

    /**
     * Removes the package prefix only when the class sits inside the package: the name must start
     * with the package, be longer than it and have a dot right after it. With package org.sample,
     * class org.samplex.Main keeps its full name because the character after the prefix is x, not
     * a dot; a class from another package also keeps its full name.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        if ((((className.startsWith(packageName))&&(className.length() > packageLen))&&(className.charAt(packageLen) == '.'))) {
            // Adding 1 skips the dot, so org.sample.ui.Home becomes ui.Home.
            return className.substring((packageLen + 1));
        }
        return className;
    }

    /**
     * Each call makes a new field object bound to this key and default; the value is read from
     * SharedPreferences when the field is queried, so keeping the object gives the same results as
     * calling again. A stored false and a key never written both read as false.
     */
    public BooleanPrefField districtQuickSetupEnabled() {
        return booleanField("districtQuickSetupEnabled", false);
    }

    public BooleanPrefField videoTourCompleted() {
        return booleanField("videoTourCompleted", false);
    }

    /**
     * String keys default to the empty string, so an unset key reads as "" and never as null; code
     * that parses the Json keys must treat "" as no data.
     */
    public StringPrefField currentOrganizationRoleJson() {
        return stringField("currentOrganizationRoleJson", "");
    }

    public StringPrefField currentPortalDistrictAppJson() {
        return stringField("currentPortalDistrictAppJson", "");
    }

    public StringPrefField currentActivityAlias() {
        return stringField("currentActivityAlias", "");
    }

    public StringPrefField downloadedFilesJson() {
        return stringField("downloadedFilesJson", "");
    }

    public StringPrefField urlCacheJson() {
        return stringField("urlCacheJson", "");
    }

    public IntPrefField currentHomeGridPage() {
        return intField("currentHomeGridPage", 0);
    }

    public IntPrefField lastOrganizationId() {
        return intField("lastOrganizationId", 0);
    }

    public StringPrefField orgSelectorTitle() {
        return stringField("orgSelectorTitle", "");
    }

    public StringPrefField orgSelectorMenuItemTitle() {
        return stringField("orgSelectorMenuItemTitle", "");
    }

    public StringPrefField orgSelectorMenuItemIcon() {
        return stringField("orgSelectorMenuItemIcon", "");
    }

    public StringPrefField selectedNearbySchoolsJson() {
        return stringField("selectedNearbySchoolsJson", "");
    }

    public BooleanPrefField supplyListShoppingInfoLearned() {
        return booleanField("supplyListShoppingInfoLearned", false);
    }

    public BooleanPrefField preloadCompleted() {
        return booleanField("preloadCompleted", false);
    }

    /**
     * The key is fully readable here even though the interface marks it unused.
     */
    public BooleanPrefField disableAppIconChanges() {
        return booleanField("disableAppIconChanges", false);
    }

    public StringPrefField lastLoginName() {
        return stringField("lastLoginName", "");
    }

    public StringPrefField reachUUID() {
        return stringField("reachUUID", "");
    }

    public StringPrefField oldFirebaseToken() {
        return stringField("oldFirebaseToken", "");
    }

    public StringPrefField currentFirebaseToken() {
        return stringField("currentFirebaseToken", "");
    }

    public StringPrefField loginPassword() {
        return stringField("loginPassword", "");
    }

    public StringPrefField enabledNewsfeedCategoriesListJson() {
        return stringField("enabledNewsfeedCategoriesListJson", "");
    }

    /**
     * The stored value is whatever text was last written under this key; no JSON check happens
     * here, so malformed text reaches the parser unchanged.
     */
    public StringPrefField savedOrganizationsJson() {
        return stringField("savedOrganizationsJson", "");
    }

    public StringPrefField preloadedImageIdsJson() {
        return stringField("preloadedImageIdsJson", "");
    }

    public StringPrefField hallPassTeachersJson() {
        return stringField("hallPassTeachersJson", "");
    }

    public StringPrefField hallPassStudentsJson() {
        return stringField("hallPassStudentsJson", "");
    }

    public StringPrefField hallPassReasonsJson() {
        return stringField("hallPassReasonsJson", "");
    }

    public IntPrefField associatedStudentId() {
        return intField("associatedStudentId", 0);
    }

    public StringPrefField lastHallPassTimeStamp() {
        return stringField("lastHallPassTimeStamp", "");
    }

    public StringPrefField selectedLanguageGTranCode() {
        return stringField("selectedLanguageGTranCode", "");
    }

    public BooleanPrefField myAssignmentsShowCalendarView() {
        return booleanField("myAssignmentsShowCalendarView", false);
    }

    public BooleanPrefField eventListPreferred() {
        return booleanField("eventListPreferred", false);
    }

    public BooleanPrefField helpOverlayLearned() {
        return booleanField("helpOverlayLearned", false);
    }

    public BooleanPrefField mySchoolsHelpLearned() {
        return booleanField("mySchoolsHelpLearned", false);
    }

    public BooleanPrefField over18Confirmed() {
        return booleanField("over18Confirmed", false);
    }

    public StringPrefField appRolesJson() {
        return stringField("appRolesJson", "");
    }

    public StringPrefField authModelJson() {
        return stringField("authModelJson", "");
    }

    public StringPrefField loginInfosJson() {
        return stringField("loginInfosJson", "");
    }

    public StringPrefField profileDataJson() {
        return stringField("profileDataJson", "");
    }

    public StringPrefField organizationSubscriptionStateJson() {
        return stringField("organizationSubscriptionStateJson", "");
    }

    public StringPrefField organizationFirstStartsJson() {
        return stringField("organizationFirstStartsJson", "");
    }

    public StringPrefField organizationPasswordsJson() {
        return stringField("organizationPasswordsJson", "");
    }

    /**
     * The key string is kept exactly as spelled in the interface; changing it here or in the
     * editor leaves values already stored under the old spelling unread.
     */
    public StringPrefField checkedSupplyListItemIdsComaSeparated() {
        return stringField("checkedSupplyListItemIdsComaSeparated", "");
    }

    public StringPrefField studentIdCardsJson() {
        return stringField("studentIdCardsJson", "");
    }

    public StringPrefField myAlertsStateJson() {
        return stringField("myAlertsStateJson", "");
    }

    /**
     * Every reader key in this class has a writer of the same name in SiaPreferencesEditor_ below.
     */
    public StringPrefField reachMediaResponseJson() {
        return stringField("reachMediaResponseJson", "");
    }

    /**
     * The self-typed EditorHelper base makes each field's put return this editor, so several puts
     * can be chained before one apply.
     */
    public static final class SiaPreferencesEditor_
        extends EditorHelper<SiaPreferencesEditor_>
    {


        /**
         * Package-private, so code outside this package gets an editor only through edit().
         */
        SiaPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Writer accessors take only the key; defaults matter only when reading, so a default can
         * change in the outer class with no change here.
         */
        public BooleanPrefEditorField<SiaPreferencesEditor_> districtQuickSetupEnabled() {
            return booleanField("districtQuickSetupEnabled");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> videoTourCompleted() {
            return booleanField("videoTourCompleted");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> currentOrganizationRoleJson() {
            return stringField("currentOrganizationRoleJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> currentPortalDistrictAppJson() {
            return stringField("currentPortalDistrictAppJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> currentActivityAlias() {
            return stringField("currentActivityAlias");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> downloadedFilesJson() {
            return stringField("downloadedFilesJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> urlCacheJson() {
            return stringField("urlCacheJson");
        }

        /**
         * SharedPreferences throws ClassCastException when a key is read as a different type from
         * the one it was written as, so each key must keep the same kind in its reader and its
         * writer.
         */
        public IntPrefEditorField<SiaPreferencesEditor_> currentHomeGridPage() {
            return intField("currentHomeGridPage");
        }

        public IntPrefEditorField<SiaPreferencesEditor_> lastOrganizationId() {
            return intField("lastOrganizationId");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> orgSelectorTitle() {
            return stringField("orgSelectorTitle");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> orgSelectorMenuItemTitle() {
            return stringField("orgSelectorMenuItemTitle");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> orgSelectorMenuItemIcon() {
            return stringField("orgSelectorMenuItemIcon");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> selectedNearbySchoolsJson() {
            return stringField("selectedNearbySchoolsJson");
        }

        /**
         * The value put here is stored under the same key the reader at
         * supplyListShoppingInfoLearned() queries; the two strings must stay equal.
         */
        public BooleanPrefEditorField<SiaPreferencesEditor_> supplyListShoppingInfoLearned() {
            return booleanField("supplyListShoppingInfoLearned");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> preloadCompleted() {
            return booleanField("preloadCompleted");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> disableAppIconChanges() {
            return booleanField("disableAppIconChanges");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> lastLoginName() {
            return stringField("lastLoginName");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> reachUUID() {
            return stringField("reachUUID");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> oldFirebaseToken() {
            return stringField("oldFirebaseToken");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> currentFirebaseToken() {
            return stringField("currentFirebaseToken");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> loginPassword() {
            return stringField("loginPassword");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> enabledNewsfeedCategoriesListJson() {
            return stringField("enabledNewsfeedCategoriesListJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> savedOrganizationsJson() {
            return stringField("savedOrganizationsJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> preloadedImageIdsJson() {
            return stringField("preloadedImageIdsJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> hallPassTeachersJson() {
            return stringField("hallPassTeachersJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> hallPassStudentsJson() {
            return stringField("hallPassStudentsJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> hallPassReasonsJson() {
            return stringField("hallPassReasonsJson");
        }

        /**
         * Written as an int, matching the intField reader; putting a String under this key through
         * other code would make that reader throw.
         */
        public IntPrefEditorField<SiaPreferencesEditor_> associatedStudentId() {
            return intField("associatedStudentId");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> lastHallPassTimeStamp() {
            return stringField("lastHallPassTimeStamp");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> selectedLanguageGTranCode() {
            return stringField("selectedLanguageGTranCode");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> myAssignmentsShowCalendarView() {
            return booleanField("myAssignmentsShowCalendarView");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> eventListPreferred() {
            return booleanField("eventListPreferred");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> helpOverlayLearned() {
            return booleanField("helpOverlayLearned");
        }

        public BooleanPrefEditorField<SiaPreferencesEditor_> mySchoolsHelpLearned() {
            return booleanField("mySchoolsHelpLearned");
        }

        /**
         * Writing false does not remove the key; it reads back the same as the unset default,
         * false.
         */
        public BooleanPrefEditorField<SiaPreferencesEditor_> over18Confirmed() {
            return booleanField("over18Confirmed");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> appRolesJson() {
            return stringField("appRolesJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> authModelJson() {
            return stringField("authModelJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> loginInfosJson() {
            return stringField("loginInfosJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> profileDataJson() {
            return stringField("profileDataJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> organizationSubscriptionStateJson() {
            return stringField("organizationSubscriptionStateJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> organizationFirstStartsJson() {
            return stringField("organizationFirstStartsJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> organizationPasswordsJson() {
            return stringField("organizationPasswordsJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> checkedSupplyListItemIdsComaSeparated() {
            return stringField("checkedSupplyListItemIdsComaSeparated");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> studentIdCardsJson() {
            return stringField("studentIdCardsJson");
        }

        public StringPrefEditorField<SiaPreferencesEditor_> myAlertsStateJson() {
            return stringField("myAlertsStateJson");
        }

        /**
         * Each key appears three times: once declared in SiaPreferences, once as a reader and once
         * here as a writer, each with the same key string.
         */
        public StringPrefEditorField<SiaPreferencesEditor_> reachMediaResponseJson() {
            return stringField("reachMediaResponseJson");
        }

    }

}
