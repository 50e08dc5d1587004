/*
 * A stand-in for the Mapbox map SDK's Projection, because the SDK draws through native code built
 * for Android devices, which cannot load here (see MapView). Maps points of the map to pixels of the
 * map view and back: the camera's target is the middle of the view, north is up, and both degrees
 * of latitude and of longitude take 512 dp x 2^zoom / 360 (a plain linear map, no Mercator).
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 22;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double scale = pixelsPerDegree(camera.zoom);
        return new PointF(
                (float) (mapView.getWidth() / 2.0 + (latLng.getLongitude() - camera.target.getLongitude()) * scale),
                (float) (mapView.getHeight() / 2.0 - (latLng.getLatitude() - camera.target.getLatitude()) * scale));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double scale = pixelsPerDegree(camera.zoom);
        return new LatLng(
                camera.target.getLatitude() - (point.y - mapView.getHeight() / 2.0) / scale,
                camera.target.getLongitude() + (point.x - mapView.getWidth() / 2.0) / scale);
    }

    /**
     * The map view's size in pixels, for the camera updates that fit bounds.
     */
    public int getWidth() {
        return mapView.getWidth();
    }

    public int getHeight() {
        return mapView.getHeight();
    }

    public double pixelsPerDegree(double zoom) {
        return 512 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
    }

    /**
     * The zoom at which a degree takes the given pixels, kept within zoom levels 0 to 22.
     */
    public double zoomForPixelsPerDegree(double pixels) {
        double zoom = Math.log(pixels * 360 / (512 * mapView.getResources().getDisplayMetrics().density)) / Math.log(2);
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
