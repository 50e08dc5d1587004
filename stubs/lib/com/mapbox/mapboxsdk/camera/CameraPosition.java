/*
 * A stand-in for the Mapbox map SDK's CameraPosition, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Where the camera looks: the
 * point in the middle of the view and the zoom level.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom;
    }
}
