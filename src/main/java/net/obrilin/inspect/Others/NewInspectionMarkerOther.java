package net.obrilin.inspect.Others;

import net.obrilin.inspect.Model.Materialization.Inspections;

/**
 * Used to notify that a not current user created a new inspection marker.
 */

public class NewInspectionMarkerOther {
    public long markerId;
    public Inspections inspections;

    /**
     * markerId and inspections are set once here; nothing in this class checks them.
     */
    public NewInspectionMarkerOther(long markerId, Inspections inspections) {
        this.markerId = markerId;
        this.inspections = inspections;
    }
}
