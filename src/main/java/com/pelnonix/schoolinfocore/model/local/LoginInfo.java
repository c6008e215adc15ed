/*
 * Immutable record of one organization's sign-in state: all three values are fixed by the
 * constructor and are only read afterwards.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * Whether the user signed in to, or skipped signing in to, one organization.
 */
public class LoginInfo {
    private int orgId;
    private boolean loginCompleted;
    private boolean loginSkipped;

    public int getOrgId() { return orgId; }

    public boolean isLoginCompleted() { return loginCompleted; }

    public boolean isLoginSkipped() { return loginSkipped; }

    /**
     * Both flags are stored exactly as given, and no combination of them is rejected.
     */
    public LoginInfo(int orgId, boolean loginCompleted, boolean loginSkipped) {
        this.orgId = orgId;
        this.loginCompleted = loginCompleted;
        this.loginSkipped = loginSkipped;
    }
}
