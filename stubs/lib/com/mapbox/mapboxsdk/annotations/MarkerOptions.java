/*
 * A stand-in for the Mapbox map SDK's MarkerOptions, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Describes a plain marker
 * for MapboxMap.addMarker.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The marker these options describe, not yet on a map.
     */
    public Marker getMarker() {
        return new Marker(position, null, null);
    }
}
