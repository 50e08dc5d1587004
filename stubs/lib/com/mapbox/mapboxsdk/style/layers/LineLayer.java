/*
 * A stand-in for the Mapbox map SDK's LineLayer, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). Shows the lines and polygon
 * outlines of its source (line-color, line-width in pixels).
 */
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
