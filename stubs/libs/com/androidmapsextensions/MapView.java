// Stand-in for android-maps-extensions' MapView (the real one needs Play services): it draws a
// plain background and hands its one map to getExtendedMapAsync callbacks.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The lifecycle calls the host forwards have nothing to do here.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(229, 227, 223));
    }

    /** This map has nothing to load: it is ready at once, on the caller's (main) thread. */
    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        // Unlike the real view, the callback runs before this method returns, so code after the
        // call finds the map ready.
        callback.onMapReady(map);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
