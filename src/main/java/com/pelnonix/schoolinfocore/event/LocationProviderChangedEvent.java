/*
 * Immutable event with one flag: true when the location provider is on, false when it is off.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * Posted sticky when the device's location provider is switched on or off.
 */
public class LocationProviderChangedEvent {

    private final boolean _enabled;

    public boolean isEnabled() {
        return _enabled;
    }

    public LocationProviderChangedEvent(boolean enabled) {
        _enabled = enabled;
    }
}
