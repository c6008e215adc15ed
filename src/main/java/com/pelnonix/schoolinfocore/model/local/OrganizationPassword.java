/*
 * Pairs an organization id with the password entered for it. It also turns an array of these into
 * one JSON string and back through the shared Gson.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.serialization.GsonProvider;

/**
 * The organization password the user entered, kept so it is asked only once.
 */
public class OrganizationPassword {
    private int orgId;
    private String password;

    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /**
     * Serializes the whole array as one object per organization, with keys orgId and password
     * taken from the field names.
     */
    public static String toJson(OrganizationPassword[] data) {
        return GsonProvider.getGson().toJson(data);
    }

    /**
     * Null gives null; an empty string gives null too, as Gson reads nothing from it.
     */
    public static OrganizationPassword[] fromJson(String json) {
        return json == null ? null : GsonProvider.getGson().fromJson(json, OrganizationPassword[].class);
    }
}
