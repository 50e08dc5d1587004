/*
 * A stand-in for the Mapbox map SDK's GeoJsonSource, because the SDK draws through native code
 * built for Android devices, which cannot load here (see maps.MapView). Keeps the features it is
 * given (GeoJSON types of the real mapbox-java-geojson package) for the layers that name it.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {

    private final List<Feature> features;

    public GeoJsonSource(String id, FeatureCollection features) {
        this(id, features, new GeoJsonOptions());
    }

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.features = new ArrayList<>(features.getFeatures());
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
