// Stand-in for android-maps-extensions' MarkerOptions: position, texts and the app's data object.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }
}
