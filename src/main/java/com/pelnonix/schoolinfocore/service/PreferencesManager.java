/*
 * Persists app settings and cached data in a generated shared-preferences store. Most values are
 * JSON strings, encoded and decoded with one Gson instance. Simple flags and strings each map to
 * one preference. Collections keyed by organization id (news categories, roles, passwords, ID
 * cards, hall-pass data, first-start, login and alert states) are each stored as one JSON array.
 * Each mutator of such a collection reads the whole string, decodes it, changes or appends an
 * entry, then encodes and writes the full list back, so the stored string is the only state kept
 * between calls. Readers decode afresh on every call, so objects they return are new instances and
 * edits to them are not saved until passed back to a setter.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.model.dto.HallPassReason;
import com.pelnonix.schoolinfocore.model.dto.HallPassStudent;
import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncementsResponse;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.DownloadedFile;
import com.pelnonix.schoolinfocore.model.local.LoginInfo;
import com.pelnonix.schoolinfocore.model.local.MyAlertsState;
import com.pelnonix.schoolinfocore.model.local.OrganizationEnabledCategories;
import com.pelnonix.schoolinfocore.model.local.OrganizationFirstStart;
import com.pelnonix.schoolinfocore.model.local.OrganizationHallPassReasons;
import com.pelnonix.schoolinfocore.model.local.OrganizationHallPassStudents;
import com.pelnonix.schoolinfocore.model.local.OrganizationHallPassTeachers;
import com.pelnonix.schoolinfocore.model.local.OrganizationPassword;
import com.pelnonix.schoolinfocore.model.local.OrganizationRole;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.model.local.SiaPreferences_;
import com.pelnonix.schoolinfocore.model.local.StudentIdCardStore;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton scope makes AndroidAnnotations hand out one shared instance, so every injected user
 * works against the same preference accessor and Gson.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PreferencesManager {

    /**
     * Generated accessor injected by AndroidAnnotations. Each method such as videoTourCompleted()
     * returns a field wrapper: getOr(default) yields the given default when the key is absent,
     * get() uses the field's generated default, and put writes the value.
     */
    @Pref
    SiaPreferences_ preferences;

    /**
     * Shared Gson from GsonProvider, so the same serialization settings apply both when a
     * preference is written and when it is read back.
     */
    private Gson gson = GsonProvider.getGson();

    public boolean isVideoTourCompleted() {
        return preferences.videoTourCompleted().getOr(false);
    }

    public void setVideoTourCompleted(boolean videoTourCompleted) {
        preferences.videoTourCompleted().put(videoTourCompleted);
    }

    /**
     * Returns a new empty list when nothing was stored, otherwise the list decoded from the stored
     * JSON array; for example "[4,9]" gives [4, 9]. Each call builds a new list, so changing it
     * does not change the stored selection.
     */
    public List<Integer> getSelectedNearbySchoolIds() {
        List<Integer> nearbySchoolIds = new ArrayList<>();
        String selectedNearbySchoolsJson = preferences.selectedNearbySchoolsJson().getOr(null);
        if (selectedNearbySchoolsJson == null) {
            return nearbySchoolIds;
        }

        // The anonymous TypeToken subclass captures the generic ArrayList<Integer> type, so Gson
        // builds Integer elements rather than the Doubles it produces for an untyped list.
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        nearbySchoolIds = gson.fromJson(selectedNearbySchoolsJson, type);
        return nearbySchoolIds;
    }

    /**
     * Appends the id only if absent, so the stored list behaves like an ordered set. Adding 9 to
     * [4,9] rewrites [4,9] unchanged, while adding 5 gives [4,9,5]. The JSON is written back even
     * when nothing changed.
     */
    public void addSelectedNearbySchoolId(Integer schoolId) {
        List<Integer> nearbySchoolIds = new ArrayList<>();
        String selectedNearbySchoolsJson = preferences.selectedNearbySchoolsJson().getOr(null);
        if (selectedNearbySchoolsJson != null) {
            Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            nearbySchoolIds = gson.fromJson(selectedNearbySchoolsJson, type);
        }

        if (!nearbySchoolIds.contains(schoolId)) {
            nearbySchoolIds.add(schoolId);
        }

        String newJson = gson.toJson(nearbySchoolIds);
        preferences.selectedNearbySchoolsJson().put(newJson);
    }

    /**
     * When no list is stored there is nothing to remove and nothing is written, unlike the add
     * path, which creates the list.
     */
    public void removeSelectedNearbySchoolId(Integer schoolId) {
        String selectedNearbySchoolsJson = preferences.selectedNearbySchoolsJson().getOr(null);
        if (selectedNearbySchoolsJson == null) {
            return;
        }
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        List<Integer> nearbySchoolIds = gson.fromJson(selectedNearbySchoolsJson, type);

        if (nearbySchoolIds.contains(schoolId)) {
            // schoolId is an Integer, so this resolves to List.remove(Object) and removes by
            // value; an int argument would pick remove(int) and delete by index instead. Only the
            // first equal element is removed, and the add path never stores duplicates.
            nearbySchoolIds.remove(schoolId);
        }

        String newJson = gson.toJson(nearbySchoolIds);
        preferences.selectedNearbySchoolsJson().put(newJson);
    }

    public String getCurrentActivityAlias() {
        return preferences.currentActivityAlias().getOr(null);
    }

    public void setCurrentActivityAlias(String alias) {
        preferences.currentActivityAlias().put(alias);
    }

    public void setAppIconChangesDisabled(boolean isDisabled) {
        preferences.disableAppIconChanges().put(isDisabled);
    }

    public boolean isAppIconChangesDisabled() {
        return preferences.disableAppIconChanges().getOr(false);
    }

    /**
     * Stores the whole model as JSON. Gson encodes a null model as the text null, which
     * getCurrentDistrictApp later decodes back to null.
     */
    public void setCurrentDistrictApp(PortalAppModel portalAppModel) {
        String json = gson.toJson(portalAppModel);
        preferences.currentPortalDistrictAppJson().put(json);
    }

    /**
     * Returns a freshly decoded model on each call, or null when the key is absent.
     */
    public PortalAppModel getCurrentDistrictApp() {
        String json = preferences.currentPortalDistrictAppJson().getOr(null);
        if (json != null) {
            return gson.fromJson(json, PortalAppModel.class);
        }
        return null;
    }

    public boolean isSupplyListShoppingInfoLearned() {
        return preferences.supplyListShoppingInfoLearned().getOr(false);
    }

    public void setSupplyListShoppingInfoLearned(boolean isLearned) {
        preferences.supplyListShoppingInfoLearned().put(isLearned);
    }

    public boolean isPreloadCompleted() {
        return preferences.preloadCompleted().getOr(false);
    }

    public void setPreloadCompleted(boolean isCompleted) {
        preferences.preloadCompleted().put(isCompleted);
    }

    public void setLastLoginName(String username) {
        preferences.lastLoginName().put(username);
    }

    /**
     * Absent key yields an empty string rather than null, so callers can use the result directly.
     */
    public String getLastLoginName() {
        return preferences.lastLoginName().getOr("");
    }

    public void setOldFirebaseToken(String oldToken) {
        preferences.oldFirebaseToken().put(oldToken);
    }

    /**
     * Uses get(), so an absent key yields the generated field's default instead of an explicit one
     * as in the getOr readers.
     */
    public String getOldFirebaseToken() {
        return preferences.oldFirebaseToken().get();
    }

    public void setCurrentFirebaseToken(String currentToken) {
        preferences.currentFirebaseToken().put(currentToken);
    }

    public String getCurrentFirebaseToken() {
        return preferences.currentFirebaseToken().get();
    }

    /**
     * Returns the category list of the first entry whose org id matches. An unknown organization,
     * or a null result from fromJson, gives a new empty list.
     */
    public List<Integer> getEnabledNewsfeedCategories(int organizationId) {
        OrganizationEnabledCategories[] enabledCategories = OrganizationEnabledCategories.fromJson(preferences.enabledNewsfeedCategoriesListJson().getOr(null));
        if (enabledCategories != null) {
            for (OrganizationEnabledCategories categories : enabledCategories) {
                if (categories.getOrgId() == organizationId) {
                    return categories.getCategoryIds();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the categories on matching entries, or appends a new entry when none matches, then
     * writes the whole array back.
     */
    public void setEnabledNewsfeedCategories(int organizationId, List<Integer> categories) {
        OrganizationEnabledCategories[] enabledCategories = OrganizationEnabledCategories.fromJson(preferences.enabledNewsfeedCategoriesListJson().getOr(null));

        // Nothing could be decoded, so the stored value becomes a one-element array holding just
        // this organization.
        if (enabledCategories == null) {
            enabledCategories = new OrganizationEnabledCategories[1];
            OrganizationEnabledCategories enabledCategory = new OrganizationEnabledCategories();
            enabledCategory.setOrgId(organizationId);
            enabledCategory.setCategoryIds(categories);
            enabledCategories[0] = enabledCategory;
        } else {
            boolean isOrgSaved = false;
            // There is no break, so duplicate entries for one organization would all receive the
            // new list.
            for (OrganizationEnabledCategories cat : enabledCategories) {
                if (cat.getOrgId() == organizationId) {
                    cat.setCategoryIds(categories);
                    isOrgSaved = true;
                }
            }

            if (!isOrgSaved) {
                // Arrays have a fixed size, so the entries are copied into a list to append one
                // and converted back. For example, with orgs 1 and 2 stored, setting org 3 gives a
                // three-element array in order 1, 2, 3.
                List<OrganizationEnabledCategories> allCategories = new ArrayList<>();
                Collections.addAll(allCategories, enabledCategories);

                OrganizationEnabledCategories categoriesForOrganization = new OrganizationEnabledCategories();
                categoriesForOrganization.setOrgId(organizationId);
                categoriesForOrganization.setCategoryIds(categories);

                allCategories.add(categoriesForOrganization);
                enabledCategories = allCategories.toArray(new OrganizationEnabledCategories[allCategories.size()]);
            }
        }
        preferences.enabledNewsfeedCategoriesListJson().put(OrganizationEnabledCategories.toJson(enabledCategories));
    }

    /**
     * Adds one category to an organization's enabled set unless it is already present, then saves
     * through setEnabledNewsfeedCategories. For an unknown organization the getter returns a new
     * empty list, so enabling 5 stores [5] under a new entry.
     */
    public void enableNewsfeedCategory(int organizationId, int category) {
        List<Integer> enabledCats = getEnabledNewsfeedCategories(organizationId);
        for (Integer catId : enabledCats) {
            // catId is unboxed here, so this compares values, not Integer identity.
            if (catId == category) {
                return;
            }
        }

        enabledCats.add(category);
        setEnabledNewsfeedCategories(organizationId, enabledCats);
    }

    /**
     * Rebuilds the list without any occurrence of the category and always saves it; [2,5,7] with 5
     * disabled stores [2,7]. An organization with no entry gets one holding an empty list.
     */
    public void disableNewsfeedCategory(int organizationId, int category) {
        List<Integer> enabledCats = getEnabledNewsfeedCategories(organizationId);
        List<Integer> newEnabledCats = new ArrayList<>();

        for (Integer catId : enabledCats) {
            if (!(catId == category)) {
                newEnabledCats.add(catId);
            }
        }

        setEnabledNewsfeedCategories(organizationId, newEnabledCats);
    }

    /**
     * Wraps the decoded array in a new ArrayList because Arrays.asList is fixed-size, and callers
     * such as addOrUpdateOrganization need set and add on the result.
     */
    public List<SavedOrganization> getSavedOrganizations() {
        SavedOrganization[] organizations = SavedOrganization.fromJson(preferences.savedOrganizationsJson().getOr(null));
        return organizations != null ? new ArrayList<>(Arrays.asList(organizations)) : new ArrayList<>();
    }

    /**
     * Linear scan over a freshly decoded list; returns the first organization with the id, or
     * null.
     */
    public SavedOrganization getSavedOrganization(int id) {
        for (SavedOrganization model : getSavedOrganizations()) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Replaces the first entry with the same id in place, keeping its position, or appends the
     * organization at the end. Either path re-encodes the whole list from list.toArray().
     */
    public void addOrUpdateOrganization(SavedOrganization organization) {
        List<SavedOrganization> list = getSavedOrganizations();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == organization.getId()) {
                list.set(i, organization); // update
                preferences.savedOrganizationsJson().put(SavedOrganization.toJson(list.toArray()));
                return;
            }
        }
        list.add(organization); // add
        preferences.savedOrganizationsJson().put(SavedOrganization.toJson(list.toArray()));
    }

    /**
     * Finds the first entry with the id and removes it. The list is written back even when no
     * entry matched.
     */
    public void removeOrganization(int id) {
        List<SavedOrganization> list = getSavedOrganizations();
        Integer indexToRemove = null;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                indexToRemove = i;
                break;
            }
        }

        if (indexToRemove != null) {
            // Passing the Integer indexToRemove itself would select remove(Object) and look for an
            // Integer, so the element is fetched first; remove(Object) then drops the first
            // element equal to it.
            list.remove(list.get(indexToRemove));
        }
        preferences.savedOrganizationsJson().put(SavedOrganization.toJson(list.toArray()));
    }

    /**
     * Defaults to page 0 when nothing has been stored.
     */
    public int getCurrentHomeGridPage() {
        return preferences.currentHomeGridPage().getOr(0);
    }

    public void setCurrentHomeGridPage(int currentHomeGridPage) {
        preferences.currentHomeGridPage().put(currentHomeGridPage);
    }

    /**
     * Returns -1 both when nothing is stored and when the organization has no entry, so a real
     * role id of -1 could not be told apart from no role.
     */
    public int getCurrentRoleId(int organizationId) {
        String associationsJson = preferences.currentOrganizationRoleJson().getOr(null);
        if (associationsJson == null) {
            return -1;
        }

        Type type = new TypeToken<ArrayList<OrganizationRole>>() {
        }.getType();
        List<OrganizationRole> organizationRoles = gson.fromJson(associationsJson, type);

        for (OrganizationRole organizationRole : organizationRoles) {
            if (organizationRole.getOrgId() == organizationId) {
                return organizationRole.getRoleId();
            }
        }
        return -1;
    }

    /**
     * Updates the role on every entry for the organization, or appends one new OrganizationRole.
     * For example, stored [{org 1, role 3}] with setCurrentRoleId(2, 8) stores two entries.
     */
    public void setCurrentRoleId(int organizationId, int roleId) {
        String associationsJson = preferences.currentOrganizationRoleJson().getOr(null);
        List<OrganizationRole> associations;

        if (associationsJson != null) {
            Type type = new TypeToken<ArrayList<OrganizationRole>>() {
            }.getType();
            associations = gson.fromJson(associationsJson, type);
        } else {
            associations = new ArrayList<>();
        }

        boolean isUpdated = false;
        for (OrganizationRole organizationRole : associations) {
            if (organizationRole.getOrgId() == organizationId) {
                isUpdated = true;
                organizationRole.setRoleId(roleId);
            }
        }
        if (!isUpdated) {
            associations.add(new OrganizationRole(organizationId, roleId));
        }

        String json = gson.toJson(associations);
        preferences.currentOrganizationRoleJson().put(json);
    }

    /**
     * Treats both a null and an empty string from get() as nothing stored.
     */
    public RMAnnouncementsResponse getReachMediaResponse() {
        String json = preferences.reachMediaResponseJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        return gson.fromJson(json, RMAnnouncementsResponse.class);
    }

    /**
     * A null response writes null to the preference instead of encoding it.
     */
    public void setReachMediaResponse(RMAnnouncementsResponse reachMediaResponse) {
        if (reachMediaResponse == null) {
            preferences.reachMediaResponseJson().put(null);
            return;
        }

        String json = gson.toJson(reachMediaResponse);
        preferences.reachMediaResponseJson().put(json);
    }

    /**
     * Returns the password of the first entry with the organization id, or null when none matches
     * or nothing decodes.
     */
    public String getOrganizationPassword(int organizationId) {
        OrganizationPassword[] organizationPasswords = OrganizationPassword.fromJson(preferences.organizationPasswordsJson().get());
        if (organizationPasswords != null) {
            for (OrganizationPassword model : organizationPasswords) {
                if (model.getOrgId() == organizationId) {
                    return model.getPassword();
                }
            }
        }
        return null;
    }

    /**
     * Same update-or-append pattern as setEnabledNewsfeedCategories: matching entries get the new
     * password, otherwise a new entry is appended and the whole array is rewritten.
     */
    public void setOrganizationPassword(int organizationId, String password) {
        OrganizationPassword[] organizationPasswords = OrganizationPassword.fromJson(preferences.organizationPasswordsJson().getOr(null));

        if (organizationPasswords == null) {
            organizationPasswords = new OrganizationPassword[1];
            OrganizationPassword organizationPassword = new OrganizationPassword();
            organizationPassword.setOrgId(organizationId);
            organizationPassword.setPassword(password);
            organizationPasswords[0] = organizationPassword;
        } else {
            boolean isOrgSaved = false;
            for (OrganizationPassword model : organizationPasswords) {
                if (model.getOrgId() == organizationId) {
                    model.setPassword(password);
                    isOrgSaved = true;
                }
            }

            if (!isOrgSaved) {
                List<OrganizationPassword> allPasswords = new ArrayList<>();
                Collections.addAll(allPasswords, organizationPasswords);

                OrganizationPassword organizationPassword = new OrganizationPassword();
                organizationPassword.setOrgId(organizationId);
                organizationPassword.setPassword(password);

                allPasswords.add(organizationPassword);
                organizationPasswords = allPasswords.toArray(new OrganizationPassword[allPasswords.size()]);
            }
        }
        preferences.organizationPasswordsJson().put(OrganizationPassword.toJson(organizationPasswords));
    }

    /**
     * A stored 0 is reported as null, so 0 acts as the unset marker and an organization id of 0
     * would read back as unset.
     */
    public Integer getLastOrganization() {
        int id = preferences.lastOrganizationId().get();
        return id != 0 ? id : null;
    }

    public void setLastOrganization(int lastOrganizationId) {
        preferences.lastOrganizationId().put(lastOrganizationId);
    }

    /**
     * Returns null when the preference is empty, decodes to null, or has no entry for the
     * organization; otherwise the card of the first matching entry.
     */
    public StudentIdCard getStudentIdCard(int organizationId) {
        String json = preferences.studentIdCardsJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        ArrayList<StudentIdCardStore> storeList = gson.fromJson(json, new TypeToken<ArrayList<StudentIdCardStore>>() {
        }.getType());
        if (storeList == null) {
            return null;
        }

        for (StudentIdCardStore model : storeList) {
            if (model.getOrgId() == organizationId) {
                return model.getStudentIdCard();
            }
        }
        return null;
    }

    public void setStudentIdCard(int organizationId, StudentIdCard studentIdCard) {
        String json = preferences.studentIdCardsJson().get();

        ArrayList<StudentIdCardStore> cards;
        // When nothing is stored the new card is added here. The loop below then finds it by id
        // and sets the same card again, so isSaved becomes true and the card is not appended
        // twice.
        if (StringUtils.isNullOrEmpty(json)) {
            cards = new ArrayList<>();
            cards.add(new StudentIdCardStore(organizationId, studentIdCard));
        } else {
            cards = gson.fromJson(json, new TypeToken<ArrayList<StudentIdCardStore>>() {
            }.getType());
        }

        boolean isSaved = false;
        // The break means only the first entry for the organization is updated.
        for (StudentIdCardStore model : cards) {
            if (organizationId == model.getOrgId()) {
                model.setStudentIdCard(studentIdCard);
                isSaved = true;
                break;
            }
        }

        if (!isSaved) {
            cards.add(new StudentIdCardStore(organizationId, studentIdCard));
        }

        String newJson = gson.toJson(cards);
        preferences.studentIdCardsJson().put(newJson);
    }

    /**
     * Removes only the first entry for the organization. An empty preference returns early without
     * writing.
     */
    public void clearStudentIdCard(int organizationId) {
        String json = preferences.studentIdCardsJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }

        ArrayList<StudentIdCardStore> cards = gson.fromJson(json, new TypeToken<ArrayList<StudentIdCardStore>>() {
        }.getType());

        StudentIdCardStore cardForOrganization = null;
        for (StudentIdCardStore model : cards) {
            if (organizationId == model.getOrgId()) {
                cardForOrganization = model;
                break;
            }
        }

        if (cardForOrganization != null) {
            cards.remove(cardForOrganization);
        }

        String newJson = gson.toJson(cards);
        preferences.studentIdCardsJson().put(newJson);
    }

    /**
     * Same zero-as-unset rule as getLastOrganization: a stored 0 returns null.
     */
    public Integer getAssociatedStudentId() {
        int id = preferences.associatedStudentId().get();
        return id != 0 ? id : null;
    }

    public void setAssociatedStudentId(int associatedStudentId) {
        preferences.associatedStudentId().put(associatedStudentId);
    }

    /**
     * A null timestamp removes the key instead of storing null, so the getter then falls back to
     * its null default.
     */
    public void setLastHallPassTimestamp(String lastHallPassTimestamp) {
        if (lastHallPassTimestamp == null) {
            preferences.lastHallPassTimeStamp().remove();
            return;
        }
        preferences.lastHallPassTimeStamp().put(lastHallPassTimestamp);
    }

    public String getLastHallPassTimestamp() {
        return preferences.lastHallPassTimeStamp().getOr(null);
    }

    public String getSelectedLanguageGTranCode() {
        return preferences.selectedLanguageGTranCode().getOr(null);
    }

    public void setSelectedLanguageGTranCode(String selectedLanguageCode) {
        preferences.selectedLanguageGTranCode().put(selectedLanguageCode);
    }

    /**
     * Uses get(), so an unset value comes from the generated field's default.
     */
    public boolean isMyAssignmentsShowCalendarView() {
        return preferences.myAssignmentsShowCalendarView().get();
    }

    public void setMyAssignmentsShowCalendarView(boolean showCalendarView) {
        preferences.myAssignmentsShowCalendarView().put(showCalendarView);
    }

    public boolean isEventListViewPreferred() {
        return preferences.eventListPreferred().get();
    }

    public void setEventListViewPreferred(boolean isPreferred) {
        preferences.eventListPreferred().put(isPreferred);
    }

    /**
     * True as soon as any organization has completed its first start, whereas
     * isFirstStartCompleted checks a single organization.
     */
    public boolean hasFirstStartCompletedOnce() {
        String json = preferences.organizationFirstStartsJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return false;
        }

        // Decodes as a plain array, matching the array shape that setFirstStartCompleted writes.
        OrganizationFirstStart[] firstStarts = gson.fromJson(json, OrganizationFirstStart[].class);

        for (OrganizationFirstStart firstStart : firstStarts) {
            if (firstStart.isFirstStartCompleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole stored set with this one; Gson writes the set as a JSON array.
     */
    public void savePreloadedImageIds(HashSet<String> imageIds) {
        preferences.preloadedImageIdsJson().put(gson.toJson(imageIds));
    }

    /**
     * Empty set when nothing is stored, otherwise a new HashSet decoded from the array.
     */
    public HashSet<String> getPreloadedImageIds() {
        String json = preferences.preloadedImageIdsJson().get();
        return StringUtils.isNullOrEmpty(json) ? new HashSet<String>() : gson.fromJson(json, new TypeToken<HashSet<String>>() {
        }.getType());
    }

    /**
     * Returns null both when nothing is stored and when the organization has no entry, so callers
     * cannot tell these cases apart. An empty list comes back only if one was stored.
     */
    public List<HallPassReason> getHallPassReasons(int organizationId) {
        String json = preferences.hallPassReasonsJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        ArrayList<OrganizationHallPassReasons> reasonsList = gson.fromJson(json, new TypeToken<ArrayList<OrganizationHallPassReasons>>() {
        }.getType());
        for (OrganizationHallPassReasons model : reasonsList) {
            if (model.getOrgId() == organizationId) {
                return model.getReasons();
            }
        }

        return null;
    }

    /**
     * A null list returns without writing, so this setter cannot remove an organization's reasons;
     * an empty list can be stored instead. Otherwise every matching entry gets the list, or a new
     * entry is appended.
     */
    public void setHallPassReasons(int organizationId, List<HallPassReason> reasons) {
        if (reasons == null) {
            return;
        }

        ArrayList<OrganizationHallPassReasons> reasonsList = new ArrayList<>();
        String savedJson = preferences.hallPassReasonsJson().get();
        if (!StringUtils.isNullOrEmpty(savedJson)) {
            reasonsList = gson.fromJson(savedJson, new TypeToken<ArrayList<OrganizationHallPassReasons>>() {
            }.getType());
        }

        boolean isSetReasons = false;
        for (OrganizationHallPassReasons model : reasonsList) {
            if (model.getOrgId() == organizationId) {
                model.setReasons(reasons);
                isSetReasons = true;
            }
        }

        if (!isSetReasons) {
            OrganizationHallPassReasons passReasons = new OrganizationHallPassReasons();
            passReasons.setReasons(reasons);
            passReasons.setOrgId(organizationId);
            reasonsList.add(passReasons);
        }

        String newJson = gson.toJson(reasonsList);
        preferences.hallPassReasonsJson().put(newJson);
    }

    /**
     * Same lookup as getHallPassReasons: null when nothing is stored or no entry matches the
     * organization.
     */
    public List<HallPassStudent> getHallPassStudents(int organizationId) {
        String json = preferences.hallPassStudentsJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        ArrayList<OrganizationHallPassStudents> studentsList = gson.fromJson(json, new TypeToken<ArrayList<OrganizationHallPassStudents>>() {
        }.getType());
        for (OrganizationHallPassStudents model : studentsList) {
            if (model.getOrgId() == organizationId) {
                return model.getStudents();
            }
        }

        return null;
    }

    /**
     * Mirrors setHallPassReasons: null is ignored, matching entries are replaced, and otherwise a
     * new entry is appended before the full list is rewritten.
     */
    public void setHallPassStudents(int organizationId, List<HallPassStudent> students) {
        if (students == null) {
            return;
        }

        ArrayList<OrganizationHallPassStudents> studentsList = new ArrayList<>();
        String savedJson = preferences.hallPassStudentsJson().get();
        if (!StringUtils.isNullOrEmpty(savedJson)) {
            studentsList = gson.fromJson(savedJson, new TypeToken<ArrayList<OrganizationHallPassStudents>>() {
            }.getType());
        }

        boolean isSetStudents = false;
        for (OrganizationHallPassStudents model : studentsList) {
            if (model.getOrgId() == organizationId) {
                model.setStudents(students);
                isSetStudents = true;
            }
        }

        if (!isSetStudents) {
            OrganizationHallPassStudents passStudents = new OrganizationHallPassStudents();
            passStudents.setStudents(students);
            passStudents.setOrgId(organizationId);
            studentsList.add(passStudents);
        }

        String newJson = gson.toJson(studentsList);
        preferences.hallPassStudentsJson().put(newJson);
    }

    /**
     * Same lookup as the reasons and students getters, returning null for an absent preference or
     * organization.
     */
    public List<HallPassTeacher> getHallPassTeachers(int organizationId) {
        String json = preferences.hallPassTeachersJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        ArrayList<OrganizationHallPassTeachers> teachersList = gson.fromJson(json, new TypeToken<ArrayList<OrganizationHallPassTeachers>>() {
        }.getType());
        for (OrganizationHallPassTeachers model : teachersList) {
            if (model.getOrgId() == organizationId) {
                return model.getTeachers();
            }
        }

        return null;
    }

    /**
     * Same null-ignoring update-or-append write as the other hall-pass setters.
     */
    public void setHallPassTeachers(int organizationId, List<HallPassTeacher> teachers) {
        if (teachers == null) {
            return;
        }

        ArrayList<OrganizationHallPassTeachers> teachersList = new ArrayList<>();
        String savedJson = preferences.hallPassTeachersJson().get();
        if (!StringUtils.isNullOrEmpty(savedJson)) {
            teachersList = gson.fromJson(savedJson, new TypeToken<ArrayList<OrganizationHallPassTeachers>>() {
            }.getType());
        }

        boolean isSet = false;
        for (OrganizationHallPassTeachers model : teachersList) {
            if (model.getOrgId() == organizationId) {
                model.setTeachers(teachers);
                isSet = true;
            }
        }

        if (!isSet) {
            OrganizationHallPassTeachers passTeachers = new OrganizationHallPassTeachers();
            passTeachers.setTeachers(teachers);
            passTeachers.setOrgId(organizationId);
            teachersList.add(passTeachers);
        }

        String newJson = gson.toJson(teachersList);
        preferences.hallPassTeachersJson().put(newJson);
    }

    /**
     * Returns the flag of the first entry for the organization; an absent preference or missing
     * entry gives false.
     */
    public boolean isFirstStartCompleted(int organizationId) {
        String json = preferences.organizationFirstStartsJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return false;
        }

        OrganizationFirstStart[] firstStarts = gson.fromJson(json, OrganizationFirstStart[].class);
        for (OrganizationFirstStart model : firstStarts) {
            if (model.getOrgId() == organizationId) {
                return model.isFirstStartCompleted();
            }
        }
        return false;
    }

    public void setFirstStartCompleted(int organizationId, boolean completed) {
        String json = preferences.organizationFirstStartsJson().get();

        OrganizationFirstStart[] firstStarts;
        if (!StringUtils.isNullOrEmpty(json)) {
            firstStarts = gson.fromJson(json, OrganizationFirstStart[].class);

            // The break means only the first matching entry is changed.
            boolean isSet = false;
            for (OrganizationFirstStart model : firstStarts) {
                if (model.getOrgId() == organizationId) {
                    model.setFirstStartCompleted(completed);
                    isSet = true;
                    break;
                }
            }

            if (!isSet) {
                // Capacity length + 1 leaves room for the entry appended next.
                List<OrganizationFirstStart> firstStartList = new ArrayList<>(firstStarts.length + 1);
                Collections.addAll(firstStartList, firstStarts);
                firstStartList.add(new OrganizationFirstStart(organizationId, completed));
                firstStarts = firstStartList.toArray(new OrganizationFirstStart[firstStartList.size()]);
            }
        } else {
            // First write: an array holding only this organization's state.
            firstStarts = new OrganizationFirstStart[]{new OrganizationFirstStart(organizationId, completed)};
        }

        String newJson = gson.toJson(firstStarts);
        preferences.organizationFirstStartsJson().put(newJson);
    }

    /**
     * Returns null for an absent or empty value, otherwise a freshly decoded AuthData.
     */
    public AuthData getAuthData() {
        String json = preferences.authModelJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, AuthData.class);
    }

    /**
     * A null argument is ignored, so stored auth data is only removed through clearAuthData.
     */
    public void setAuthData(AuthData authData) {
        if (authData == null) {
            return;
        }

        String json = gson.toJson(authData);
        preferences.authModelJson().put(json);
    }

    /**
     * Checks only that the value is non-null, so a stored empty string counts as present here
     * while getAuthData returns null for it.
     */
    public boolean hasAuthData() {
        return preferences.authModelJson().getOr(null) != null;
    }

    /**
     * Clears the profile together with the auth data in one call.
     */
    public void clearAuthData() {
        preferences.authModelJson().put(null);
        preferences.profileDataJson().put(null);
    }

    public void setProfileData(UserProfileModel profileModel) {
        if (profileModel == null) {
            return;
        }

        String json = gson.toJson(profileModel);
        preferences.profileDataJson().put(json);
    }

    public UserProfileModel getProfileData() {
        String json = preferences.profileDataJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, UserProfileModel.class);
    }

    public void clearProfileData() {
        preferences.profileDataJson().put(null);
    }

    public void setLoginPassword(String password) {
        preferences.loginPassword().put(password);
    }

    public String getLoginPassword() {
        return preferences.loginPassword().get();
    }

    /**
     * Clears by writing an empty string rather than null, so getLoginPassword can return ""
     * afterwards.
     */
    public void clearLoginPassword() {
        preferences.loginPassword().put("");
    }

    /**
     * An empty list when nothing is stored lets callers iterate without null checks.
     */
    private ArrayList<LoginInfo> getLoginInfos() {
        String json = preferences.loginInfosJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<LoginInfo>>() {
        }.getType());
    }

    /**
     * Returns the first entry with the organization id, or null.
     */
    private LoginInfo getLoginInfo(int organizationId) {
        List<LoginInfo> loginInfos = getLoginInfos();
        for (LoginInfo storedInfo : loginInfos) {
            if (storedInfo.getOrgId() == organizationId) {
                return storedInfo;
            }
        }
        return null;
    }

    private void addOrUpdateLoginInfo(LoginInfo loginInfo) {
        if (loginInfo == null) {
            return;
        }

        String json = preferences.loginInfosJson().get();

        ArrayList<LoginInfo> loginInfos;
        if (StringUtils.isNullOrEmpty(json)) {
            loginInfos = new ArrayList<>();
            loginInfos.add(loginInfo);
        } else {
            loginInfos = gson.fromJson(json, new TypeToken<ArrayList<LoginInfo>>() {
            }.getType());
            // There is no break, so with duplicate entries the last match is chosen for removal.
            LoginInfo itemToRemove = null;
            for (LoginInfo storedInfo : loginInfos) {
                if (storedInfo.getOrgId() == loginInfo.getOrgId()) {
                    itemToRemove = storedInfo;
                }
            }

            if (itemToRemove == null) {
                loginInfos.add(loginInfo);
            } else {
                // Removing and then appending moves the updated entry to the end: [org1, org2]
                // with org1 updated is stored as [org2, org1].
                loginInfos.remove(itemToRemove);
                loginInfos.add(loginInfo);
            }
        }

        String newJson = gson.toJson(loginInfos);
        preferences.loginInfosJson().put(newJson);
    }

    /**
     * True if any organization's login is completed.
     */
    public boolean isAnyLoginCompleted() {
        List<LoginInfo> loginInfos = getLoginInfos();
        for (LoginInfo model : loginInfos) {
            if (model.isLoginCompleted()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyLoginSkipped() {
        List<LoginInfo> loginInfos = getLoginInfos();
        for (LoginInfo model : loginInfos) {
            if (model.isLoginSkipped()) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when the organization has no entry.
     */
    public boolean isLoginCompleted(int organizationId) {
        LoginInfo loginInfo = getLoginInfo(organizationId);
        return loginInfo != null && loginInfo.isLoginCompleted();
    }

    public boolean isLoginSkipped(int organizationId) {
        LoginInfo loginInfo = getLoginInfo(organizationId);
        return loginInfo != null && loginInfo.isLoginSkipped();
    }

    /**
     * Builds a complete LoginInfo, so both flags are overwritten together on each call.
     */
    public void setLoginInfo(int organizationId, boolean isLoginCompleted, boolean isLoginSkipped) {
        addOrUpdateLoginInfo(new LoginInfo(organizationId, isLoginCompleted, isLoginSkipped));
    }

    /**
     * Clears the login state of all organizations at once.
     */
    public void clearLoginInfos() {
        preferences.loginInfosJson().put(null);
    }

    /**
     * Returns the first state entry for the organization, or null when none is stored.
     */
    public MyAlertsState getMyAlertsState(int organizationId) {
        String json = preferences.myAlertsStateJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        MyAlertsState[] alertsStates = gson.fromJson(json, MyAlertsState[].class);
        for (MyAlertsState model : alertsStates) {
            if (model.getOrgId() == organizationId) {
                return model;
            }
        }
        return null;
    }

    /**
     * False when no state is stored for the organization.
     */
    public boolean isMyAlertsEnabled(int organizationId) {
        MyAlertsState alertsState = getMyAlertsState(organizationId);
        return alertsState != null && alertsState.isAlertsEnabled();
    }

    /**
     * Same update-or-append write as setFirstStartCompleted: the first matching entry is changed,
     * otherwise the array grows by one.
     */
    public void setMyAlertEnabled(int organizationId, boolean isEnabled) {
        String json = preferences.myAlertsStateJson().get();

        MyAlertsState[] alertsStates;
        if (!StringUtils.isNullOrEmpty(json)) {
            alertsStates = gson.fromJson(json, MyAlertsState[].class);

            boolean isSet = false;
            for (MyAlertsState model : alertsStates) {
                if (model.getOrgId() == organizationId) {
                    model.setAlertsEnabled(isEnabled);
                    isSet = true;
                    break;
                }
            }

            if (!isSet) {
                List<MyAlertsState> alertsStateList = new ArrayList<>(alertsStates.length + 1);
                Collections.addAll(alertsStateList, alertsStates);
                alertsStateList.add(new MyAlertsState(organizationId, isEnabled));
                alertsStates = alertsStateList.toArray(new MyAlertsState[alertsStateList.size()]);
            }
        } else {
            alertsStates = new MyAlertsState[]{new MyAlertsState(organizationId, isEnabled)};
        }

        String newJson = gson.toJson(alertsStates);
        preferences.myAlertsStateJson().put(newJson);
    }

    public boolean isHelpOverlayLearned() {
        return preferences.helpOverlayLearned().getOr(false);
    }

    public void setHelpOverlayLearned(boolean isLearned) {
        preferences.helpOverlayLearned().put(isLearned);
    }

    public boolean isMySchoolsHelpLearned() {
        return preferences.mySchoolsHelpLearned().getOr(false);
    }

    public void setMySchoolsHelpLearned(boolean isLearned) {
        preferences.mySchoolsHelpLearned().put(isLearned);
    }

    /**
     * Uses get(), so an unset value comes from the generated field's default.
     */
    public boolean isOver18Confirmed() {
        return preferences.over18Confirmed().get();
    }

    public void setOver18Confirmed(boolean isOver18Confirmed) {
        preferences.over18Confirmed().put(isOver18Confirmed);
    }

    /**
     * Appends without checking for an existing entry with the same URL, so one URL can be recorded
     * more than once; getDownloadedFile returns the first.
     */
    public void addDownloadedFile(DownloadedFile downloadedFile) {
        if (downloadedFile == null) {
            return;
        }

        // The TypeToken over List<DownloadedFile> makes Gson build DownloadedFile elements in an
        // ArrayList, which the add below needs.
        Type type = new TypeToken<List<DownloadedFile>>() {
        }.getType();

        List<DownloadedFile> downloadedFiles;
        String json = preferences.downloadedFilesJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            downloadedFiles = new ArrayList<>();
        } else {
            downloadedFiles = gson.fromJson(json, type);
        }
        downloadedFiles.add(downloadedFile);

        String newJson = gson.toJson(downloadedFiles);
        preferences.downloadedFilesJson().put(newJson);
    }

    public void removeDownloadedFile(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        String json = preferences.downloadedFilesJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }

        Type type = new TypeToken<List<DownloadedFile>>() {
        }.getType();

        List<DownloadedFile> downloadedFiles = gson.fromJson(json, type);
        // getDownloadedFile reads and decodes the preference again, so the found object is a
        // different instance from those in downloadedFiles. contains and remove compare with
        // equals, so whether it matches depends on how DownloadedFile defines equality.
        DownloadedFile downloadedFile = getDownloadedFile(url);

        if (downloadedFile == null || !downloadedFiles.contains(downloadedFile)) {
            return;
        }

        downloadedFiles.remove(downloadedFile);

        String newJson = gson.toJson(downloadedFiles);
        preferences.downloadedFilesJson().put(newJson);
    }

    /**
     * Returns the first file whose URL has the same characters. A null or empty URL, or nothing
     * stored, gives null.
     */
    public DownloadedFile getDownloadedFile(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return null;
        }

        String json = preferences.downloadedFilesJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<List<DownloadedFile>>() {
        }.getType();
        List<DownloadedFile> downloadedFiles = gson.fromJson(json, type);

        for (DownloadedFile file : downloadedFiles) {
            if (url.contentEquals(file.getUrl())) {
                return file;
            }
        }

        return null;
    }

    public List<Integer> getCheckedSupplyListItems() {
        String idsString = preferences.checkedSupplyListItemIdsComaSeparated().getOr("");
        String[] idsSplit = idsString.split(",");

        List<Integer> itemIds = new ArrayList<>();
        // "".split(",") yields one empty string rather than an empty array, so the first element
        // is checked: "" returns [] and "3,7,12" returns [3, 7, 12]. A non-numeric piece would
        // make Integer.valueOf throw NumberFormatException.
        if (idsSplit.length == 0 || "".equals(idsSplit[0])) {
            return itemIds;
        }

        for (String itemId : idsSplit) {
            itemIds.add(Integer.valueOf(itemId));
        }
        return itemIds;
    }

    /**
     * Joins ids with commas and trims the trailing one: [3,7] builds "3,7," and stores "3,7". An
     * empty list stores "", which the reader turns back into an empty list.
     */
    private void setCheckedSupplyListItems(List<Integer> checkedItemIds) {
        StringBuilder sb = new StringBuilder();

        for (Integer id : checkedItemIds) {
            sb.append(String.valueOf(id));
            sb.append(",");
        }

        String idsString = sb.toString();
        if (idsString.endsWith(",")) {
            idsString = sb.substring(0, idsString.length() - 1);
        }

        preferences.checkedSupplyListItemIdsComaSeparated().put(idsString);
    }

    public void checkSupplyListItem(int itemId, boolean isChecked) {
        // Edits a new list built from the decoded ids; the result is saved as a whole at the end.
        List<Integer> itemIds = new ArrayList<>(getCheckedSupplyListItems());
        if (isChecked) {
            boolean alreadyContains = false;
            for (Integer id : itemIds) {
                if (id == itemId) {
                    alreadyContains = true;
                    break;
                }
            }

            if (!alreadyContains) {
                itemIds.add(itemId);
            }
        } else {
            // Iterates an array snapshot so removing from itemIds inside the loop does not disturb
            // the iteration. remove(Integer.valueOf(id)) removes by value, whereas remove(id) with
            // an int would remove by index.
            for (int id : itemIds.toArray(new Integer[itemIds.size()])) {
                if (id == itemId) {
                    itemIds.remove(Integer.valueOf(id));
                }
            }
        }
        // Written back even when the item was already in the requested state.
        setCheckedSupplyListItems(itemIds);
    }

    public void setReachUUID(String reachUUID) {
        preferences.reachUUID().put(reachUUID);
    }

    public String getReachUUID() {
        return preferences.reachUUID().get();
    }

    /**
     * Clears by storing an empty string rather than null.
     */
    public void clearReachUUID() {
        preferences.reachUUID().put("");
    }

    public void setOrganizationSelectorTitle(String title) {
        preferences.orgSelectorTitle().put(title);
    }

    public String getOrganizationSelectorTitle() {
        return preferences.orgSelectorTitle().getOr(null);
    }

    public void setOrganizationSelectorMenuTitle(String title) {
        preferences.orgSelectorMenuItemTitle().put(title);
    }

    public String getOrganizationSelectorMenuTitle() {
        return preferences.orgSelectorMenuItemTitle().getOr(null);
    }

    public void setOrganizationSelectorMenuIcon(String iconUrl) {
        preferences.orgSelectorMenuItemIcon().put(iconUrl);
    }

    public String getOrganizationSelectorMenuIcon() {
        return preferences.orgSelectorMenuItemIcon().getOr(null);
    }

    public void addOrUpdateUrlCache(UrlCache urlCache) {
        // Entries need a non-null original URL because this method and getUrlCache call equals on
        // each stored entry's URL.
        if(urlCache == null || urlCache.getOriginalUrl() == null) {
            return;
        }

        String json = preferences.urlCacheJson().getOr(null);

        ArrayList<UrlCache> urlCacheArrayList;
        if (StringUtils.isNullOrEmpty(json)) {
            urlCacheArrayList = new ArrayList<>();
            urlCacheArrayList.add(urlCache);
        } else {
            urlCacheArrayList = gson.fromJson(json, new TypeToken<ArrayList<UrlCache>>() {
            }.getType());
            UrlCache itemToRemove = null;
            // There is no break, so with duplicates the last entry for the URL is the one
            // replaced.
            for (UrlCache storedEntry : urlCacheArrayList) {
                if (storedEntry.getOriginalUrl().equals(urlCache.getOriginalUrl())) {
                    itemToRemove = storedEntry;
                }
            }

            if (itemToRemove == null) {
                urlCacheArrayList.add(urlCache);
            } else {
                // Removing and re-appending moves the refreshed entry to the end of the stored
                // list.
                urlCacheArrayList.remove(itemToRemove);
                urlCacheArrayList.add(urlCache);
            }
        }

        String newJson = gson.toJson(urlCacheArrayList);
        preferences.urlCacheJson().put(newJson);
    }

    /**
     * Returns the first entry whose original URL equals the argument, or null when nothing is
     * stored or none matches.
     */
    public UrlCache getUrlCache(String originalUrl) {
        String json = preferences.urlCacheJson().get();
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        ArrayList<UrlCache> urlCacheArrayList = gson.fromJson(json, new TypeToken<ArrayList<UrlCache>>() {
        }.getType());
        for (UrlCache urlCache : urlCacheArrayList) {
            if (urlCache.getOriginalUrl().equals(originalUrl)) {
                return urlCache;
            }
        }
        return null;
    }
}
