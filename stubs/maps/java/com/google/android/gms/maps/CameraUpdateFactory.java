// Stand-in for the Google Maps Android API class CameraUpdateFactory (it draws nothing; it keeps state).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
