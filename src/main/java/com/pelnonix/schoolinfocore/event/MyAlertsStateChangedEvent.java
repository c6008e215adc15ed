/*
 * Immutable event with one flag holding the new state of the main alerts switch.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * The main alerts switch was turned on or off.
 */
public class MyAlertsStateChangedEvent {

    private final boolean _enabled;

    public boolean isEnabled() {
        return _enabled;
    }

    public MyAlertsStateChangedEvent(boolean enabled) {
        _enabled = enabled;
    }
}
