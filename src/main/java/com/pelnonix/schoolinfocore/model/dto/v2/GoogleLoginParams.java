/*
 * Immutable request body for a Google sign-in. The constructor sets every field once, and there
 * are no getters, so only serialization reads them.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Sign-in with a Google ID token. roleId is the role the user picked, or null when the server knows
 * it.
 */
public class GoogleLoginParams {
    private int orgId;
    private int siteId;
    /**
     * Boxed so that the request can carry null instead of a role id.
     */
    private Integer roleId;
    private String email;
    private String name;
    private String deviceId;
    private String idToken;

    public GoogleLoginParams(int orgId, int siteId, Integer roleId, String email, String name, String deviceId, String idToken) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.roleId = roleId;
        this.email = email;
        this.name = name;
        this.deviceId = deviceId;
        this.idToken = idToken;
    }
}
