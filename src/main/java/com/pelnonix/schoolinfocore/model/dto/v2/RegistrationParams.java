/*
 * Request body for creating an account, filled once by the constructor with the password, its
 * confirmation, the name, the email, the organization, the site, the device and the role. It has
 * no getters, so only serialization reads it, and nothing here compares the two passwords.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class RegistrationParams {
    private String password;
    private String confirmPassword;
    private String email;
    private String firstName;
    private String lastName;
    private int orgId;
    private int siteId;
    private String deviceId;
    private int roleId;

    public RegistrationParams(String password, String confirmPassword, String email, String firstName, String lastName,
                              int orgId, int siteId, String deviceId, int roleId) {
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.orgId = orgId;
        this.siteId = siteId;
        this.deviceId = deviceId;
        this.roleId = roleId;
    }
}
