/*
 * A read-only pair of organization id and badge count. Both read 0 when not filled.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * The unread news count of one organization this device is subscribed to.
 */
public class OrganizationSubscription {
    private int organizationId;
    private int badgeCount;

    public int getOrganizationId() { return organizationId; }

    public int getBadgeCount() { return badgeCount; }
}
