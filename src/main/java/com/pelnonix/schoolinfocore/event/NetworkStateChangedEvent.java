/*
 * Immutable event carrying one flag, fixed at construction, telling whether a network connection
 * is available.
 */
package com.pelnonix.schoolinfocore.event;

public class NetworkStateChangedEvent {

    private final boolean _hasNetwork;

    public boolean isHasNetwork() {
        return _hasNetwork;
    }

    public NetworkStateChangedEvent(boolean hasNetwork) {
        _hasNetwork = hasNetwork;
    }
}
