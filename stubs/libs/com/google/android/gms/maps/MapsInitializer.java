// Stand-in for the Google Maps SDK's MapsInitializer: there is no Play services renderer to set
// up, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, Play services' SUCCESS. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
