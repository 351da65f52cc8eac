// Stand-in for the Google Maps Android API class GroundOverlayOptions (it draws nothing; it keeps state).
package com.google.android.gms.maps.model;

/**
 * Settings for a new ground overlay. Sizes are in metres. Defaults as in the real class: anchor
 * at the centre (0.5, 0.5), z-index 0, visible.
 */
public final class GroundOverlayOptions {
    private LatLng location;
    private float width;
    private float height;
    private BitmapDescriptor image;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float zIndex;
    private boolean visible = true;

    public GroundOverlayOptions() {
    }

    /** Width only: the height is left to follow the image, and getHeight() gives -1. */
    public GroundOverlayOptions position(LatLng location, float width) {
        return position(location, width, -1.0f);
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor imageDescriptor) {
        this.image = imageDescriptor;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getLocation() {
        return location;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
