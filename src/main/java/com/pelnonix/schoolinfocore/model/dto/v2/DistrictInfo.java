/*
 * Read-only district name and an auth flag that is false when the data omits it.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class DistrictInfo {
    private String name;
    private boolean requireOrganizationLevelAuth;

    public String getName() { return name; }

    public boolean isRequireOrganizationLevelAuth() { return requireOrganizationLevelAuth; }
}
