// Stand-in for the Google Maps SDK's UiSettings: the map's control switches, kept for reading back.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
