/*
 * Records, per organization, whether its first start has been completed. The id is fixed at
 * construction, and the flag can be set later, e.g. built with false and set to true afterwards.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * Whether the first start of one organization (its start screen) was completed.
 */
public class OrganizationFirstStart {
    private int orgId;
    private boolean firstStartCompleted;

    public int getOrgId() { return orgId; }

    public boolean isFirstStartCompleted() { return firstStartCompleted; }
    public void setFirstStartCompleted(boolean firstStartCompleted) { this.firstStartCompleted = firstStartCompleted; }

    public OrganizationFirstStart(int orgId, boolean firstStartCompleted) {
        this.orgId = orgId;
        this.firstStartCompleted = firstStartCompleted;
    }
}
