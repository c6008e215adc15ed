/*
 * Exposes a user's first and last name and two flags through getters only; no code in the class
 * assigns the fields, so they stay null or false unless filled from outside it.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class AppUserProfileModel {
    private String firstName;
    private String lastName;
    private boolean forbidChanges;
    private boolean mustChangePassword;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isForbidChanges() {
        return forbidChanges;
    }

    public boolean isMustChangePassword() {
        return mustChangePassword;
    }
}
