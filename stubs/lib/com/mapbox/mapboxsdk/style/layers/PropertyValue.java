/*
 * A stand-in for the Mapbox map SDK's PropertyValue, because the SDK draws through native code built
 * for Android devices, which cannot load here (see maps.MapView). One named style property of a
 * layer (made by PropertyFactory) and its value: a number, a colour, a text (which may name feature
 * properties as "{name}") or a Function of a feature property.
 */
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
