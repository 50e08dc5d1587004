/*
 * A stand-in for the Mapbox map SDK's GeoJsonOptions, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Options of a GeoJsonSource;
 * the app only ever turns clustering off, and this stand-in never clusters.
 */
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonOptions {

    private boolean cluster;

    public GeoJsonOptions withCluster(boolean cluster) {
        this.cluster = cluster;
        return this;
    }
}
