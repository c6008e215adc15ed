/*
 * Read-only cancellation flag, notice text and email details. No code here sets them, so every
 * value comes from parsed data.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Set when the organization's service is cancelled; the app is then locked behind a dialog that
 * offers an email to the primary contact.
 */
public class CancellationInfo {
    /**
     * Defaults to false when the data omits it.
     */
    private boolean canceled;
    private String infoText;
    private String primaryContactEmail;
    private String bccEmail;
    private String cancellationEmailText;

    public boolean isCanceled() { return canceled; }

    public String getInfoText() { return infoText; }

    public String getPrimaryContactEmail() { return primaryContactEmail; }

    public String getBccEmail() { return bccEmail; }

    public String getCancellationEmailText() { return cancellationEmailText; }
}
