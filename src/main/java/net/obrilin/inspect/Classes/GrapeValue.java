/*
 * Pairs a float percentage with a map coordinate; the constructor sets both public fields.
 */
package net.obrilin.inspect.Classes;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class GrapeValue {

    public float percent;
    public LatLng location;

    public GrapeValue(float percent, LatLng location) {
        this.percent = percent;
        this.location = location;
    }
}
