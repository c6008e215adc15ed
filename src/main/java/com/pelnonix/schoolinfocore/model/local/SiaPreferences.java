/*
 * Declares the app's stored settings for AndroidAnnotations' @SharedPref: each method name is a
 * key, and its return type, boolean, int or String, is that key's kind. Most String keys end in
 * Json and hold serialized text. SiaPreferences_ gives a reader and an editor method for every key
 * declared here, with defaults of false, 0 and the empty string.
 */
package com.pelnonix.schoolinfocore.model.local;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The stored file's name depends on the Context class that opens it, as the SiaPreferences_
 * constructor shows, so separate Context classes do not share values.
 */
@SharedPref
public interface SiaPreferences {
    boolean districtQuickSetupEnabled();
    boolean videoTourCompleted();
    /**
     * The key is still fully readable and writable; the annotation only silences warnings.
     */
    @SuppressWarnings("unused")
    boolean disableAppIconChanges();
    boolean supplyListShoppingInfoLearned();
    boolean preloadCompleted();
    boolean myAssignmentsShowCalendarView();
    boolean eventListPreferred();
    boolean helpOverlayLearned();
    boolean mySchoolsHelpLearned();
    boolean over18Confirmed();

    String currentOrganizationRoleJson();
    String authModelJson();
    String loginInfosJson();
    String profileDataJson();
    String currentPortalDistrictAppJson();

    String currentActivityAlias();
    String appRolesJson();
    String downloadedFilesJson();
    String urlCacheJson();

    @SuppressWarnings("unused")
    @DefaultInt(0)
    int currentHomeGridPage();
    @SuppressWarnings("unused")
    @DefaultInt(0)
    int lastOrganizationId();

    String organizationSubscriptionStateJson();
    String organizationFirstStartsJson();
    String organizationPasswordsJson();

    String orgSelectorTitle();
    String orgSelectorMenuItemTitle();
    String orgSelectorMenuItemIcon();
    String selectedNearbySchoolsJson();
    String lastLoginName();
    String reachUUID();
    String oldFirebaseToken();
    String currentFirebaseToken();
    String loginPassword();

    String enabledNewsfeedCategoriesListJson();

    String savedOrganizationsJson();

    String preloadedImageIdsJson();

    String hallPassTeachersJson();
    String hallPassStudentsJson();
    String hallPassReasonsJson();
    /**
     * No default annotation here, yet SiaPreferences_ also reads this key with 0 as its default.
     */
    int associatedStudentId();
    String lastHallPassTimeStamp();
    String selectedLanguageGTranCode();

    /**
     * Holds the ids as one string; nothing here splits it, so callers do the parsing and must
     * treat the empty default as no ids.
     */
    String checkedSupplyListItemIdsComaSeparated();
    String studentIdCardsJson();

    String myAlertsStateJson();
    String reachMediaResponseJson();
}
