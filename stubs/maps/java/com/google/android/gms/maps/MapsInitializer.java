// Stand-in for the Google Maps Android API class MapsInitializer (it draws nothing; it keeps state).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing needs setting up here.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Does nothing and returns 0 (ConnectionResult.SUCCESS in the real API). */
    public static int initialize(Context context) {
        return 0;
    }
}
