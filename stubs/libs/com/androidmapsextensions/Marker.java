// Stand-in for android-maps-extensions' Marker: what was put on the map, kept for reading back.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The map shows one info window at a time, so showing this one closes any other. The map draws no
 * icons, so setIcon changes nothing.
 */
public class Marker {

    private final GoogleMap map;
    private final String title;
    private final Object data;

    /**
     * Only the title and data are taken from the options; unlike the real marker, the position and
     * snippet are not kept.
     */
    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        title = options.title;
        data = options.data;
    }

    public String getTitle() {
        return title;
    }

    public Object getData() {
        return data;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void showInfoWindow() {
        map.infoWindowMarker = this;
    }

    public void hideInfoWindow() {
        if (map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
        }
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }
}
