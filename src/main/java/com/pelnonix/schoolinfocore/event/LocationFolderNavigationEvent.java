/*
 * Immutable event carrying the opened folder node. The constructor stores the reference as given
 * and does not copy it.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;

/**
 * A location folder was opened in the locations list.
 */
public class LocationFolderNavigationEvent {

    private final LocationDataNode _location;

    public LocationDataNode getLocation() {
        return _location;
    }

    public LocationFolderNavigationEvent(LocationDataNode location) {
        _location = location;
    }
}
