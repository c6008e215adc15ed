// Stand-in for android-maps-extensions' Marker: what was put on the map, kept for reading back.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map shows one info window at a time, so showing this one closes any other.
 */
public class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Object data;
    private BitmapDescriptor icon;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        data = options.data;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getData() {
        return data;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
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
