/*
 * Pairs one TrackingInspectionGrape with its list of TrackingInspectionGrapeValue entries in a
 * plain holder whose public fields callers read and write directly.
 */
package net.obrilin.inspect.Model.Materialization.Others;

import java.util.ArrayList;

import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;

public class TrackingInspectionGrapeAndValues {
    public TrackingInspectionGrape grape;
    public ArrayList<TrackingInspectionGrapeValue> values;

    public TrackingInspectionGrapeAndValues(TrackingInspectionGrape grape, ArrayList<TrackingInspectionGrapeValue> values) {
        this.grape = grape;
        this.values = values;
    }

    /**
     * Leaves both grape and values null, so callers must assign them before reading either field.
     */
    public TrackingInspectionGrapeAndValues() {
    }
}
