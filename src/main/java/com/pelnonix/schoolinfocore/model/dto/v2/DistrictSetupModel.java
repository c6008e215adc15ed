/*
 * Mutable holder for district setup: four switches (quick setup, location-based search, forcing a
 * primary site selection, organization-level auth) and the district's PortalAppModel. It has no
 * logic; each getter returns what its setter last stored, and until then the flags are false and
 * districtModel is null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class DistrictSetupModel {
    private boolean enableQuickSetup;
    private boolean enableLocationBasedSearch;
    private boolean forcePrimarySiteSelection;
    private boolean requireOrganizationLevelAuth;
    /**
     * Stored as a reference; the getter returns the same object that was passed to the setter.
     */
    private PortalAppModel districtModel;

    public boolean isEnableQuickSetup() {
        return enableQuickSetup;
    }

    public void setEnableQuickSetup(boolean enableQuickSetup) {
        this.enableQuickSetup = enableQuickSetup;
    }

    public boolean isEnableLocationBasedSearch() {
        return enableLocationBasedSearch;
    }

    public void setEnableLocationBasedSearch(boolean enableLocationBasedSearch) {
        this.enableLocationBasedSearch = enableLocationBasedSearch;
    }

    public boolean isForcePrimarySiteSelection() {
        return forcePrimarySiteSelection;
    }

    public void setForcePrimarySiteSelection(boolean forcePrimarySiteSelection) {
        this.forcePrimarySiteSelection = forcePrimarySiteSelection;
    }

    public boolean isRequireOrganizationLevelAuth() {
        return requireOrganizationLevelAuth;
    }

    public void setRequireOrganizationLevelAuth(boolean requireOrganizationLevelAuth) {
        this.requireOrganizationLevelAuth = requireOrganizationLevelAuth;
    }

    public PortalAppModel getDistrictModel() {
        return districtModel;
    }

    public void setDistrictModel(PortalAppModel districtModel) {
        this.districtModel = districtModel;
    }
}
