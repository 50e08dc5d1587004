/*
 * A stand-in for the Mapbox map SDK's CameraUpdateFactory, because the SDK draws through native
 * code built for Android devices, which cannot load here (see maps.MapView). Builds the camera
 * changes the app makes: a new centre, a new centre and zoom, or bounds to fit in the view.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Keeps the zoom.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition(latLng, mapboxMap.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres the bounds and takes the highest zoom at which they fit in the view less padding
     * pixels on each side (the whole view when the padding leaves no room). The zoom is kept when
     * the view has no size yet.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                Projection projection = mapboxMap.getProjection();
                double zoom = mapboxMap.getCameraPosition().zoom;
                int width = projection.getWidth();
                int height = projection.getHeight();
                if (width > 0 && height > 0) {
                    if (width - 2 * padding > 0 && height - 2 * padding > 0) {
                        width -= 2 * padding;
                        height -= 2 * padding;
                    }
                    double lonSpan = bounds.getLonEast() - bounds.getLonWest();
                    double latSpan = bounds.getLatNorth() - bounds.getLatSouth();
                    double fit = Math.min(
                            lonSpan > 0 ? width / lonSpan : Double.MAX_VALUE,
                            latSpan > 0 ? height / latSpan : Double.MAX_VALUE);
                    zoom = projection.zoomForPixelsPerDegree(fit);
                }
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}
