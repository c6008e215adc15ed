/*
 * Maps one organization to the ids of its enabled news categories. It also turns an array of these
 * into JSON and back through the shared Gson, so every organization's choices can be kept as one
 * string.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import java.util.List;

/**
 * The news categories the user turned on in one organization.
 */
public class OrganizationEnabledCategories {
    private int orgId;
    private List<Integer> categoryIds;

    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }

    public List<Integer> getCategoryIds() { return categoryIds; }
    public void setCategoryIds(List<Integer> categoryIds) { this.categoryIds = categoryIds; }

    /**
     * Writes the whole array at once, one object per organization; a null array gives the JSON
     * text null.
     */
    public static String toJson(OrganizationEnabledCategories[] data) {
        return GsonProvider.getGson().toJson(data);
    }

    /**
     * Null gives null; an empty string gives null too, as Gson reads nothing from it.
     */
    public static OrganizationEnabledCategories[] fromJson(String json) {
        return json == null ? null : GsonProvider.getGson().fromJson(json, OrganizationEnabledCategories[].class);
    }
}
