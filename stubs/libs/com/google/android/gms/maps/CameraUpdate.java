// Stand-in for the Google Maps SDK's CameraUpdate: the position a camera move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * The real class exposes no position; this one keeps it so moveCamera can read it.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
