/*
 * Write-only request body for a profile update, filled through setters. A field whose setter is
 * never called stays null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class UpdateAppProfile {
    private String firstName;
    private String lastName;
    private String userName;

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setUserName(String userName) { this.userName = userName; }
}
