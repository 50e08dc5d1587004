/*
 * A stand-in for the Mapbox map SDK's SymbolLayer, because the SDK draws through native code built
 * for Android devices, which cannot load here (see maps.MapView). Shows each point of its source as
 * an icon (icon-image names an image added to the map, icon-size scales it) and/or a text
 * (text-field, text-size, text-color, with a halo).
 */
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
