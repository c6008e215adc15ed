/*
 * Request body that the constructor sets once. orgId and siteId are boxed so the unused one can be
 * passed as null.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Ties a push device id to a user. Exactly one of orgId (single-school apps) and siteId (multi-site
 * apps) is set.
 */
public class RegisterDevice {
    private String userName;
    private Integer orgId;
    private Integer siteId;
    private String deviceId;

    public RegisterDevice(String userName, Integer orgId, Integer siteId, String deviceId) {
        this.userName = userName;
        this.orgId = orgId;
        this.siteId = siteId;
        this.deviceId = deviceId;
    }
}
