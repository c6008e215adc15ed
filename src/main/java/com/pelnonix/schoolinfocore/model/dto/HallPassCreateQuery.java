/*
 * Collects the fields of a pass-issue request through setters only. Nothing here checks that they
 * fit together.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request to issue a hall pass. expires is the duration in minutes; reasonId stays null when the
 * other-reason text is used.
 */
public class HallPassCreateQuery {
    private String pin;
    private int contactId;
    private String deviceId;
    /**
     * The Integer fields can stay null, which an int could not. contactId reads 0 until it is set.
     */
    private Integer expires;
    private String otherReason;
    private Integer reasonId;
    private Integer studentId;

    public void setPin(String pin) { this.pin = pin; }

    public void setContactId(int contactId) { this.contactId = contactId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setExpires(Integer expires) { this.expires = expires; }

    public void setOtherReason(String otherReason) { this.otherReason = otherReason; }

    public void setReasonId(Integer reasonId) { this.reasonId = reasonId; }

    public void setStudentId(Integer studentId) { this.studentId = studentId; }
}
