/*
 * Holds one incidence inspection with its ids, name, time, two float measures, two status flags
 * and a category id.
 */
package net.obrilin.inspect.Classes;

public class TrackingIncidenceInspectionRow {

    public long id;
    public long databaseId;
    public String name;
    public long datetime;
    public float incidence;
    public float severity;

    public boolean notified;
    public boolean sync;

    public long category_id;


    /**
     * incidence and severity are stored as given with no range check, and category_id comes last
     * in the argument order.
     */
    public TrackingIncidenceInspectionRow(long id, long databaseId, String name, long datetime, float incidence, float severity, boolean notified, boolean sync, long category_id) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.incidence = incidence;
        this.severity = severity;
        this.notified = notified;
        this.sync = sync;
        this.category_id = category_id;
    }
}
