/*
 * A stand-in for the Mapbox map SDK's Layer, because the SDK draws through native code built for
 * Android devices, which cannot load here (see maps.MapView). A style layer: an id, the id of the
 * source whose features it shows, and its style properties. The map view draws it and
 * MapboxMap.queryRenderedFeatures hit-tests it through getValue.
 */
package com.mapbox.mapboxsdk.style.layers;

import com.google.gson.JsonElement;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.services.commons.geojson.Feature;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Layer {

    private static final Pattern TOKEN = Pattern.compile("\\{([^}]*)\\}");

    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }

    /**
     * The value of the named property for one feature: a Function is worked out from the
     * feature's properties, and "{name}" in a text is replaced by the feature's property of that
     * name (empty when it has none). Null when the layer has no such property or the function has
     * no stop for the feature.
     */
    public Object getValue(String name, Feature feature) {
        PropertyValue<?> property = properties.get(name);
        if (property == null) {
            return null;
        }
        Object value = property.value;
        if (value instanceof Function) {
            return ((Function<?, ?>) value).evaluate(feature);
        }
        if (value instanceof String) {
            Matcher matcher = TOKEN.matcher((String) value);
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                JsonElement element = feature.getProperties() != null ? feature.getProperties().get(matcher.group(1)) : null;
                String replacement = element != null && !element.isJsonNull() ? element.getAsString() : "";
                matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(text);
            return text.toString();
        }
        return value;
    }
}
