/*
 * Read-only data with no filtering or cell binding. Fields that are not filled read 0 or null.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * One school of a district, as the district's organization list gives it.
 */
public class DistrictOrganizationListItem {
    private int id;
    private String name;
    private String iconUrl;

    public int getId() { return id; }

    public String getName() { return name; }

    public String getIconUrl() { return iconUrl; }
}
