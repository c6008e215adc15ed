/*
 * Immutable request body for a Clever sign-in. The constructor sets every field once, and there
 * are no getters, so only serialization reads it.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Sign-in with the code Clever's authorization redirect gave; redirectUrl must be the one the code
 * was asked for.
 */
public class CleverLoginParams {
    private int orgId;
    private int siteId;
    /**
     * The device signing in, sent along with the organization and site it signs in to.
     */
    private String deviceId;
    private String code;
    private String redirectUrl;

    public CleverLoginParams(int orgId, int siteId, String deviceId, String code, String redirectUrl) {
        this.orgId = orgId;
        this.siteId = siteId;
        this.deviceId = deviceId;
        this.code = code;
        this.redirectUrl = redirectUrl;
    }
}
