/*
 * Two read-only PIN flags for issuing and checking in a pass; each is false when the data omits
 * it.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

public class HallPassSettings {
    private boolean issueRequiresPin;
    private boolean checkinRequiresPin;

    public boolean isIssueRequiresPin() { return issueRequiresPin; }

    public boolean isCheckinRequiresPin() { return checkinRequiresPin; }
}
