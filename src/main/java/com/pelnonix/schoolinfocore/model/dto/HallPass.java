/*
 * Holds a hall pass as read-only data with no logic of its own. With the units described above,
 * the pass ends at issuedAt plus expiration minutes. For example, a pass issued at 10:00 with
 * expiration 15 ends at 10:15. Measuring the time left against systemTime instead of the device
 * clock keeps a wrong phone clock out of the result.
 */
package com.pelnonix.schoolinfocore.model.dto;

import org.joda.time.DateTime;

/**
 * A hall pass issued to a student. expiration is in minutes from issuedAt; systemTime is the
 * server's clock when it answered.
 */
public class HallPass {
    private int hallPassId;
    private DateTime issuedAt;
    private String issuedAtStr;
    private int expiration;
    private DateTime systemTime;
    private String issuedToName;
    private String issuedToImageUrl;
    private String issuedByName;
    private String issuedByImageUrl;
    private String reasonString;

    public int getHallPassId() { return hallPassId; }

    public DateTime getIssuedAt() { return issuedAt; }

    public String getIssuedAtStr() { return issuedAtStr; }

    public int getExpiration() { return expiration; }

    public DateTime getSystemTime() { return systemTime; }

    public String getIssuedToName() { return issuedToName; }

    public String getIssuedToImageUrl() { return issuedToImageUrl; }

    public String getIssuedByName() { return issuedByName; }

    public String getIssuedByImageUrl() { return issuedByImageUrl; }

    public String getReasonString() { return reasonString; }
}
