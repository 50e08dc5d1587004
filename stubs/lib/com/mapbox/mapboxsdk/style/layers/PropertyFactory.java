/*
 * A stand-in for the Mapbox map SDK's PropertyFactory, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Makes the style properties
 * the app gives its layers, under the style specification's names; colours stay as given (an int
 * or a "#rrggbb" text).
 */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.functions.Function;

public final class PropertyFactory {

    private PropertyFactory() {
    }

    public static PropertyValue<Integer> fillColor(int color) {
        return new PropertyValue<>("fill-color", color);
    }

    public static PropertyValue<Float> fillOpacity(Float opacity) {
        return new PropertyValue<>("fill-opacity", opacity);
    }

    public static PropertyValue<Integer> lineColor(int color) {
        return new PropertyValue<>("line-color", color);
    }

    public static PropertyValue<Float> lineWidth(Float width) {
        return new PropertyValue<>("line-width", width);
    }

    public static PropertyValue<String> iconImage(String image) {
        return new PropertyValue<>("icon-image", image);
    }

    public static PropertyValue<Float> iconSize(Float size) {
        return new PropertyValue<>("icon-size", size);
    }

    public static <I> PropertyValue<Function<I, Float>> iconSize(Function<I, Float> function) {
        return new PropertyValue<>("icon-size", function);
    }

    public static PropertyValue<String> textField(String field) {
        return new PropertyValue<>("text-field", field);
    }

    public static PropertyValue<String> textColor(String color) {
        return new PropertyValue<>("text-color", color);
    }

    public static PropertyValue<Float> textSize(Float size) {
        return new PropertyValue<>("text-size", size);
    }

    public static PropertyValue<Integer> textHaloColor(int color) {
        return new PropertyValue<>("text-halo-color", color);
    }

    public static PropertyValue<Float> textHaloWidth(Float width) {
        return new PropertyValue<>("text-halo-width", width);
    }

    public static PropertyValue<Float> textHaloBlur(Float blur) {
        return new PropertyValue<>("text-halo-blur", blur);
    }
}
