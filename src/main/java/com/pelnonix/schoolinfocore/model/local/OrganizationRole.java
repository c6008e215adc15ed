/*
 * Links an organization id, fixed at construction, to the chosen role id, which setRoleId can
 * replace later.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * The role the user has chosen in one organization.
 */
public class OrganizationRole {
    private int orgId;
    private int roleId;

    public int getOrgId() { return orgId; }

    public int getRoleId() { return roleId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }

    public OrganizationRole(int orgId, int roleId) {
        this.orgId = orgId;
        this.roleId = roleId;
    }
}
