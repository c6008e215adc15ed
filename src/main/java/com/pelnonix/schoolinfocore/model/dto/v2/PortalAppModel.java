/*
 * Holds one portal organization, either a district or a single site, with its location, branding,
 * terminology, store links and, for a district, a nested list of sub-organizations of the same
 * type. matchesFilter does a case-insensitive name search that, for a district, recurses down that
 * list, so a district is kept when any descendant matches. compareTo gives the natural order by
 * name alone. Values such as selected, distance and notMySchool are set by callers through setters
 * rather than computed here.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import android.support.annotation.NonNull;

import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

public class PortalAppModel implements Comparable<PortalAppModel> {
    private int id;
    private String name;
    private String logoId;
    private String color;
    /**
     * Controls whether matchesFilter looks into organizations; when false, sub-organizations are
     * never searched even if the list is populated.
     */
    private boolean isDistrict;
    private boolean isPrimarySite;
    private boolean isActive;
    /**
     * Latitude and longitude are primitive doubles, so an unset coordinate reads as 0.0 rather
     * than null.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String headerId;
    private String city;
    private String country;
    private String state;
    private String stateAbbr;
    private String androidLink;
    private String appleLink;
    private String districtTerminology;
    private String organizationTerminology;
    private String organizationTerminologyPlural;
    private boolean openInEdConnect;
    private int organizationClassId;
    private String organizationClassName;
    private String organizationClassImage;
    /**
     * organizationClassSortRank and sortRank are plain ints that default to 0 when unset; nothing
     * in this class orders by them, since compareTo uses the name.
     */
    private int organizationClassSortRank;
    private int sortRank;
    private boolean isSelected;

    public String getSetupNowSubtitle() {
        return setupNowSubtitle;
    }

    public void setSetupNowSubtitle(String setupNowSubtitle) {
        this.setupNowSubtitle = setupNowSubtitle;
    }

    public String getSkipSetupSubtitle() {
        return skipSetupSubtitle;
    }

    public void setSkipSetupSubtitle(String skipSetupSubtitle) {
        this.skipSetupSubtitle = skipSetupSubtitle;
    }

    private String setupNowSubtitle;
    private String skipSetupSubtitle;
    private String orgSelectorItemTitle;
    private String orgSelectorItemIcon;
    private String orgSelectorTitle;

    /**
     * Children of a district, each itself a PortalAppModel, so the tree can nest to any depth and
     * matchesFilter walks it recursively.
     */
    private List<PortalAppModel> organizations;

    private boolean selected;
    /**
     * Boxed Double, so unlike the coordinates it stays null until setDistance is called.
     */
    private Double distance;
    private boolean notMySchool;

    /**
     * Returns true when the name contains filter ignoring case, as decided by
     * StringUtils.containsIgnoreCase; a null name never matches on its own. Example: filter "high"
     * against a district named "North" with a sub-org "Central High" fails on the name and then
     * returns true from the loop.
     */
    public boolean matchesFilter(String filter) {
        if (name != null && StringUtils.containsIgnoreCase(name, filter)) return true;
        // Only districts search their children, so a non-district with a populated list matches on
        // its own name alone.
        if (isDistrict && organizations != null) { // search also in sub-orgs
            for (PortalAppModel subOrg : organizations) {
                // Returns as soon as any descendant matches, at whatever depth, without visiting
                // the remaining siblings.
                if (subOrg.matchesFilter(filter))
                    return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(@NonNull PortalAppModel another) {
        // Case-sensitive lexical order from String.compareTo, so "apple" sorts after "Zoo" because
        // lowercase letters have higher char values; the name must be non-null on both sides.
        return name.compareTo(another.name);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isDistrict() {
        return isDistrict;
    }

    public void setDistrict(boolean district) {
        isDistrict = district;
    }

    public boolean isPrimarySite() {
        return isPrimarySite;
    }

    public void setPrimarySite(boolean primarySite) {
        isPrimarySite = primarySite;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateAbbr() {
        return stateAbbr;
    }

    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    public String getAndroidLink() {
        return androidLink;
    }

    public void setAndroidLink(String androidLink) {
        this.androidLink = androidLink;
    }

    public String getAppleLink() {
        return appleLink;
    }

    public void setAppleLink(String appleLink) {
        this.appleLink = appleLink;
    }

    public String getDistrictTerminology() {
        return districtTerminology;
    }

    public void setDistrictTerminology(String districtTerminology) {
        this.districtTerminology = districtTerminology;
    }

    public boolean isOpenInEdConnect() {
        return openInEdConnect;
    }

    public void setOpenInEdConnect(boolean openInEdConnect) {
        this.openInEdConnect = openInEdConnect;
    }

    public int getOrganizationClassId() {
        return organizationClassId;
    }

    public void setOrganizationClassId(int organizationClassId) {
        this.organizationClassId = organizationClassId;
    }

    public String getOrganizationClassName() {
        return organizationClassName;
    }

    public void setOrganizationClassName(String organizationClassName) {
        this.organizationClassName = organizationClassName;
    }

    public String getOrganizationClassImage() {
        return organizationClassImage;
    }

    public void setOrganizationClassImage(String organizationClassImage) {
        this.organizationClassImage = organizationClassImage;
    }

    public int getOrganizationClassSortRank() {
        return organizationClassSortRank;
    }

    public void setOrganizationClassSortRank(int organizationClassSortRank) {
        this.organizationClassSortRank = organizationClassSortRank;
    }

    public int getSortRank() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    /**
     * Returns the stored list itself, so changes made through it change this model's
     * sub-organizations.
     */
    public List<PortalAppModel> getOrganizations() {
        return organizations;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setOrganizations(List<PortalAppModel> organizations) {
        this.organizations = organizations;
    }

    /**
     * Backed by the field selected, which setSelected writes.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOrgSelectorItemTitle() {
        return orgSelectorItemTitle;
    }

    public void setOrgSelectorItemTitle(String orgSelectorItemTitle) {
        this.orgSelectorItemTitle = orgSelectorItemTitle;
    }

    public String getOrgSelectorItemIcon() {
        return orgSelectorItemIcon;
    }

    public void setOrgSelectorItemIcon(String orgSelectorItemIcon) {
        this.orgSelectorItemIcon = orgSelectorItemIcon;
    }

    public String getOrgSelectorTitle() {
        return orgSelectorTitle;
    }

    public void setOrgSelectorTitle(String orgSelectorTitle) {
        this.orgSelectorTitle = orgSelectorTitle;
    }

    /**
     * Specifies the singular term used to refer to organizations in the system, e.g.: School, or Location.
     */
    public String getOrganizationTerminology() {
        return organizationTerminology;
    }

    public void setOrganizationTerminology(String organizationTerminology) {
        this.organizationTerminology = organizationTerminology;
    }


    /**
     * Specifies the plural term used to refer to organizations in the system, e.g.: Schools, or Locations.
     */
    public String getOrganizationTerminologyPlural() {
        return organizationTerminologyPlural;
    }

    public void setOrganizationTerminologyPlural(String organizationTerminologyPlural) {
        this.organizationTerminologyPlural = organizationTerminologyPlural;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * May return null when no distance has been set.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean isNotMySchool() {
        return notMySchool;
    }

    public void setNotMySchool(boolean notMySchool) {
        this.notMySchool = notMySchool;
    }
}
