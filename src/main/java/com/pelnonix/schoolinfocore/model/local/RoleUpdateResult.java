/*
 * Immutable result of a role change: the constructor sets all three values once, and the caller
 * reads success, changed and the error text separately.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * The outcome of a role change: changed is false when the role was already set; errorMessage is set
 * on failure.
 */
public class RoleUpdateResult {
    private boolean success;
    private boolean changed;
    private String errorMessage;

    public boolean isSuccess() { return success; }

    public boolean isChanged() { return changed; }

    public String getErrorMessage() { return errorMessage; }

    public RoleUpdateResult(boolean success, boolean changed, String errorMessage) {
        this.success = success;
        this.changed = changed;
        this.errorMessage = errorMessage;
    }
}
