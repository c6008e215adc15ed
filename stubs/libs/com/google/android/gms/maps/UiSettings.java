// Stand-in for the Google Maps SDK's UiSettings: the map draws no controls, so the switches change
// nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
