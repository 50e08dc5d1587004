/*
 * Holds one value entered for a template field in a tracking trap inspection, linking the two by
 * their ids and keeping the value as text. Callers either fill the public fields after the empty
 * constructor or pass them to one of two constructors, and toString prints every field.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingTrapInspectionFieldValue {
    public long id;
    public long databaseId;
    public long tracking_trap_inspection_id;
    public long tracking_trap_templates_field_id;
    public String value;

    /**
     * Leaves every numeric field at 0 and value null, for callers that set the public fields
     * afterwards.
     */
    public TrackingTrapInspectionFieldValue() {

    }

    public TrackingTrapInspectionFieldValue(long id, long databaseId, long tracking_trap_inspection_id, long tracking_trap_templates_field_id, String value) {
        this.id = id;
        this.databaseId = databaseId;
        this.tracking_trap_inspection_id = tracking_trap_inspection_id;
        this.tracking_trap_templates_field_id = tracking_trap_templates_field_id;
        this.value = value;
    }

    /**
     * Sets every field except id, which stays at its default of 0.
     */
    public TrackingTrapInspectionFieldValue(long databaseId, long tracking_trap_inspection_id, long tracking_trap_templates_field_id, String value) {
        this.databaseId = databaseId;
        this.tracking_trap_inspection_id = tracking_trap_inspection_id;
        this.tracking_trap_templates_field_id = tracking_trap_templates_field_id;
        this.value = value;
    }

    @Override
    public String toString() {
        // Quotes value, so an empty value prints as value='' while a null one prints as
        // value='null'.
        return "TrackingTrapInspectionFieldValue{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", tracking_trap_inspection_id=" + tracking_trap_inspection_id +
                ", tracking_trap_templates_field_id=" + tracking_trap_templates_field_id +
                ", value='" + value + '\'' +
                '}';
    }
}
