/*
 * Carries the values for Google sign-in: organization and site ids, the user's email and name, the
 * server auth code, the Google user id, and the device id and type. The constructor fills every
 * field except deviceType; getters and setters then read or replace each one.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class GoogleAuthParams {
    private Integer orgId;
    private Integer siteId;
    private String email;
    private String name;
    private String serverAuthCode;
    /**
     * Starts at 2 and the constructor leaves it there, so only setDeviceType changes it.
     */
    private int deviceType = 2;
    private String deviceId;
    private String googleUserId;

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public void setServerAuthCode(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getGoogleUserId() {
        return googleUserId;
    }

    public void setGoogleUserId(String googleUserId) {
        this.googleUserId = googleUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores each argument as given without checks, so null ids or strings stay null.
     */
    public GoogleAuthParams(String deviceId, Integer orgId, Integer siteId, String email, String name, String serverAuthCode, String googleUserId) {
        this.deviceId = deviceId;
        this.orgId = orgId;
        this.siteId = siteId;
        this.email = email;
        this.name = name;
        this.serverAuthCode = serverAuthCode;
        this.googleUserId = googleUserId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
