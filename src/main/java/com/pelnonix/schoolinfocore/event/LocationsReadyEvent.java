/*
 * Immutable event holding the loaded location list by reference, so later changes to that list are
 * visible through getLocations.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

import java.util.List;

/**
 * The locations list has loaded the items the map shows.
 */
public class LocationsReadyEvent {

    private final List<LocationDataNode> _locations;

    public List<LocationDataNode> getLocations() {
        return _locations;
    }

    public LocationsReadyEvent(List<LocationDataNode> locations) {
        _locations = locations;
    }
}
