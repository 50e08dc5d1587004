/*
 * A stand-in for the Mapbox map SDK's style Function, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). A style property worked out
 * per feature from one of the feature's properties through stops.
 */
package com.mapbox.mapboxsdk.style.functions;

import com.google.gson.JsonElement;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.services.commons.geojson.Feature;

public class Function<I, O> {

    private final String property;
    private final Stops<I, O> stops;

    private Function(String property, Stops<I, O> stops) {
        this.property = property;
        this.stops = stops;
    }

    public static <I, O> Function<I, O> property(String property, Stops<I, O> stops) {
        return new Function<>(property, stops);
    }

    /**
     * The output for the feature's value of the property, or null when the feature lacks it or no
     * stop matches (the layer then uses its default).
     */
    public O evaluate(Feature feature) {
        JsonElement element = feature.getProperties() != null ? feature.getProperties().get(property) : null;
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        return stops.evaluate(element.getAsJsonPrimitive());
    }

    @Override
    public String toString() {
        return "property(" + property + ", " + stops + ")";
    }
}
