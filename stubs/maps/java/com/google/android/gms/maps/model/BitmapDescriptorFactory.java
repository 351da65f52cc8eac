// Stand-in for the Google Maps Android API class BitmapDescriptorFactory (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes BitmapDescriptors that keep their source; nothing is read or decoded.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, null);
    }

    /** The name is of a file in the app's internal storage; it is only kept. */
    public static BitmapDescriptor fromFile(String fileName) {
        return new BitmapDescriptor(null, fileName);
    }
}
