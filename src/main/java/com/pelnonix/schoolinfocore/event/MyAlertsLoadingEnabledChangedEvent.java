/*
 * Immutable event with one flag: true shows the alerts loading indicator, false hides it.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * Turns the loading indicator of MyAlertsFragment on or off.
 */
public class MyAlertsLoadingEnabledChangedEvent {

    private final boolean _enabled;

    public boolean isEnabled() {
        return _enabled;
    }

    public MyAlertsLoadingEnabledChangedEvent(boolean enabled) {
        _enabled = enabled;
    }
}
