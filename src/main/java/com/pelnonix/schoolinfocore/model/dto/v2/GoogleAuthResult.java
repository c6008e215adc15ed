/*
 * Read-only reply filled from parsed data. roleId is a boxed Integer, so a missing role stays null
 * rather than reading as 0.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * shouldSelectRole asks the user to pick a role first; otherwise roleId, when set, is used for the
 * login.
 */
public class GoogleAuthResult {
    private boolean shouldSelectRole;
    private Integer roleId;

    public boolean isShouldSelectRole() { return shouldSelectRole; }

    public Integer getRoleId() { return roleId; }
}
