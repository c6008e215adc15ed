/*
 * Immutable event that pairs a contact news category id with its new subscription state. Both
 * values are set at construction and only read afterwards.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * A contact news category was subscribed or unsubscribed.
 */
public class ContactSubscriptionChangedEvent {

    private final int _categoryId;
    private final boolean _subscribed;

    public int getCategoryId() {
        return _categoryId;
    }

    public boolean isSubscribed() {
        return _subscribed;
    }

    public ContactSubscriptionChangedEvent(int categoryId, boolean subscribed) {
        _categoryId = categoryId;
        _subscribed = subscribed;
    }
}
