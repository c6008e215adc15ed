// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon, which the map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
