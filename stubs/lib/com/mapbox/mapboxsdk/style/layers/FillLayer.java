/*
 * A stand-in for the Mapbox map SDK's FillLayer, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). Shows the polygons of its
 * source filled (fill-color, fill-opacity).
 */
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {

    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
