// Stand-in for android-maps-extensions' MarkerOptions: the title and the app's data object are
// kept; position and snippet change nothing on a map that is not drawn.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

    String title;
    Object data;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }
}
