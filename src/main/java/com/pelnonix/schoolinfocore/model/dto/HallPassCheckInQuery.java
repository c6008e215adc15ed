/*
 * Built with setters only and sent as a check-in request.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * Request to check a hall pass in; the teacher and PIN are set only when check-in needs a PIN.
 */
public class HallPassCheckInQuery {
    private String deviceId;
    private int hallPassId;
    /**
     * Integer rather than int so it can stay null when no teacher is named. hallPassId, being an
     * int, reads 0 until it is set.
     */
    private Integer teacherContactId;
    private String teacherPin;

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setHallPassId(int hallPassId) { this.hallPassId = hallPassId; }

    public void setTeacherContactId(Integer teacherContactId) { this.teacherContactId = teacherContactId; }

    public void setTeacherPin(String teacherPin) { this.teacherPin = teacherPin; }
}
