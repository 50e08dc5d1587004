/*
 * A stand-in for the Mapbox map SDK's Stop, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). One input value of a Function and the
 * output it gives.
 */
package com.mapbox.mapboxsdk.style.functions.stops;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

public class Stop<I, O> {

    public final I in;
    public final O out;

    private Stop(I in, O out) {
        this.in = in;
        this.out = out;
    }

    public static <I, O> Stop<I, O> stop(I in, PropertyValue<O> output) {
        return new Stop<>(in, output.value);
    }

    @Override
    public String toString() {
        return "[" + in + ", " + out + "]";
    }
}
