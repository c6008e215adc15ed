/*
 * Pairs an organization id with an on/off alerts flag. The id is fixed at construction, while the
 * flag can be flipped later through its setter.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * Whether alerts are turned on for one organization.
 */
public class MyAlertsState {
    private int orgId;
    private boolean alertsEnabled;

    public int getOrgId() { return orgId; }

    public boolean isAlertsEnabled() { return alertsEnabled; }
    public void setAlertsEnabled(boolean alertsEnabled) { this.alertsEnabled = alertsEnabled; }

    public MyAlertsState(int orgId, boolean alertsEnabled) {
        this.orgId = orgId;
        this.alertsEnabled = alertsEnabled;
    }
}
