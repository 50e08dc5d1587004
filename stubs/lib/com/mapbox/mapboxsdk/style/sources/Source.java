/*
 * A stand-in for the Mapbox map SDK's Source, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). Data that layers show, known to the
 * map by its id.
 */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
