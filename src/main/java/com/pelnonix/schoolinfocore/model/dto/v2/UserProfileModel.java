/*
 * Holds a user's name, app profile, connected organizations and a flag for password changes,
 * exposed through getters only, and answers whether the user belongs to a given organization.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

@SuppressWarnings("unused")
public class UserProfileModel {
    private String userName;
    private AppUserProfileModel appProfile;
    private List<ConnectedOrganizationModel> connectedOrganizations; // all organizations that the user is connected to
    private boolean disablePasswordChange;

    public String getUserName() {
        return userName;
    }

    public AppUserProfileModel getAppProfile() {
        return appProfile;
    }


    public List<ConnectedOrganizationModel> getConnectedOrganizations() {
        return connectedOrganizations;
    }

    public boolean isDisablePasswordChange() {
        return disablePasswordChange;
    }

    /**
     * Scans the list comparing each entry's getOrgId with orgId and returns on the first hit; a
     * null list, an empty list or no match all yield false.
     */
    public boolean isConnectedToOrganization(int orgId) {
        if (connectedOrganizations == null) return false;
        for (ConnectedOrganizationModel connectedOrganization : connectedOrganizations) {
            if (connectedOrganization.getOrgId() == orgId) return true;
        }
        return false;
    }
}
