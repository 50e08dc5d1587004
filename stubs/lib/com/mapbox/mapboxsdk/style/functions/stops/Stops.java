/*
 * A stand-in for the Mapbox map SDK's Stops, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). Categorical stops: the output of the
 * stop whose input equals the feature's value.
 */
package com.mapbox.mapboxsdk.style.functions.stops;

import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

public class Stops<I, O> {

    private final List<Stop<I, O>> stops;

    private Stops(List<Stop<I, O>> stops) {
        this.stops = stops;
    }

    @SafeVarargs
    public static <I, O> Stops<I, O> categorical(Stop<I, O>... stops) {
        return new Stops<>(Arrays.asList(stops));
    }

    /**
     * Null when no stop's input equals the value (booleans, numbers and texts compare by value).
     */
    public O evaluate(JsonPrimitive value) {
        for (Stop<I, O> stop : stops) {
            if (stop.in instanceof Boolean && value.isBoolean() && stop.in.equals(value.getAsBoolean())
                    || stop.in instanceof Number && value.isNumber() && ((Number) stop.in).doubleValue() == value.getAsDouble()
                    || stop.in instanceof String && stop.in.equals(value.getAsString())) {
                return stop.out;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "categorical" + stops;
    }
}
