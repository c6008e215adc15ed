// Stand-in for the Google Maps SDK's CameraPosition: the target is kept; zoom, tilt and bearing
// change nothing on a map that is not drawn.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // No checks here; the real constructor rejects a null target or a tilt outside 0 to 90.
        this.target = target;
    }
}
