/*
 * Wraps one access flag, which reads false until it is filled.
 */
package com.pelnonix.schoolinfocore.model.dto;

public class OrganizationAccessResult {
    private boolean hasAccess;

    public boolean isHasAccess() { return hasAccess; }
}
