/*
 * A stand-in for the Mapbox map SDK's MarkerViewOptions, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Describes a marker with a
 * title (shown in its info window) and an icon, for MapboxMap.addMarker.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerViewOptions {

    private LatLng position;
    private String title;
    private Icon icon;

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /**
     * The marker these options describe, not yet on a map.
     */
    public Marker getMarker() {
        return new Marker(position, title, icon);
    }
}
