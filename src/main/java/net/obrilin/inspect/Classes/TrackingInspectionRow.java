/*
 * Holds one tracking inspection record, with ids, name, time, links to technician, parcel and
 * template, a photo string and two flags.
 */
package net.obrilin.inspect.Classes;

public class TrackingInspectionRow {
    public long id;
    public long databaseId;
    public String name;
    public long datetime;
    public long technician_id;
    public long parcel_id;
    public long tracking_template_id;

    public String mainPhoto;
    public boolean sync;
    public boolean notified;

    /**
     * mainPhoto, sync and notified come last, and here notified follows sync, the reverse of
     * InspectionRow, so positional calls must match this order.
     */
    public TrackingInspectionRow(long id, long databaseId, String name, long datetime, long technician_id, long parcel_id, long tracking_template_id, String mainPhoto, boolean sync, boolean notified) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.technician_id = technician_id;
        this.parcel_id = parcel_id;
        this.tracking_template_id = tracking_template_id;

        this.mainPhoto = mainPhoto;
        this.sync = sync;
        this.notified = notified;
    }
}
