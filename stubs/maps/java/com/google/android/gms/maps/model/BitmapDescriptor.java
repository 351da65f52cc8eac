// Stand-in for the Google Maps Android API class BitmapDescriptor (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker or ground overlay. It keeps what it was made from and decodes nothing.
 * Made only by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String fileName;

    BitmapDescriptor(Bitmap bitmap, String fileName) {
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    /** Stand-in only (not in the real API): the bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only (not in the real API): the file name given to fromFile, else null. */
    public String getFileName() {
        return fileName;
    }
}
