// Stand-in for the Google Maps Android API class CameraUpdate (it draws nothing; it keeps state).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move for GoogleMap.moveCamera or animateCamera. Made only by CameraUpdateFactory; it
 * holds the position the camera moves to.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
