/*
 * A stand-in for the Mapbox map SDK's PolygonOptions, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). The app builds these (in a
 * helper it never calls) but adds none to a map, so they only keep what they are given.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int fillColor = Color.BLACK;
    private float alpha = 1f;

    public PolygonOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }
}
