// Stand-in for the Google Maps Android API class GroundOverlay (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A ground overlay added by GoogleMap.addGroundOverlay. It keeps its position, size in metres,
 * bearing and visibility.
 */
public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private final LatLng position;
    private final float width;
    private final float height;
    private float bearing;
    private boolean visible;

    /**
     * Stand-in only: the real class has no public constructor. GoogleMap.addGroundOverlay calls
     * this with its list of kept overlays, which remove() takes this overlay out of. When the
     * options give no height, it follows the image's aspect ratio if the image was made from a
     * bitmap; for an image made from a file (never decoded) it stays -1.
     */
    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.position = options.getLocation();
        this.width = options.getWidth();
        float h = options.getHeight();
        if (h < 0 && options.getImage() != null) {
            Bitmap bitmap = options.getImage().getBitmap();
            if (bitmap != null && bitmap.getWidth() > 0) {
                h = width * bitmap.getHeight() / bitmap.getWidth();
            }
        }
        this.height = h;
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
