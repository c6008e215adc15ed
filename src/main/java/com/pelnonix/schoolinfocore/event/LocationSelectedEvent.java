/*
 * Immutable event carrying the chosen location node. The constructor stores the reference as given
 * and does not copy it.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

/**
 * A single location was picked in the locations list.
 */
public class LocationSelectedEvent {

    private final LocationDataNode _location;

    public LocationDataNode getLocation() {
        return _location;
    }

    public LocationSelectedEvent(LocationDataNode location) {
        _location = location;
    }
}
