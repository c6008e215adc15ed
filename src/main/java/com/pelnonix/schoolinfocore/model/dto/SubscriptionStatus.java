/*
 * Two read-only server flags that read false until they are filled.
 */
package com.pelnonix.schoolinfocore.model.dto;

public class SubscriptionStatus {
    private boolean subscribed;
    private boolean needsNewDeviceId;

    public boolean isSubscribed() { return subscribed; }

    public boolean isNeedsNewDeviceId() { return needsNewDeviceId; }
}
