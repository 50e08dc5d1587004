/*
 * Holds one incidence inspection. It links to a technician, a parcel and a category by long ids,
 * with a name, a datetime and three flags. Unlike Inspections, both value constructors here take
 * and set sync.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingIncidenceInspection {

    public long id;
    public long databaseId;
    public String name;
    /**
     * Kept as a raw long; this class fixes no unit or epoch for it.
     */
    public long datetime;
    public long technician_id;
    public long parcel_id;
    /**
     * Links the inspection to a category by id. Nothing here checks that the category exists.
     */
    public long category_id;
    public boolean owner_visible;
    public boolean notified;
    public boolean sync;

    /**
     * Takes every field but id, which stays at its default of 0. The last three booleans are
     * owner_visible, notified and sync, in that order.
     */
    public TrackingIncidenceInspection(long databaseId, String name, long datetime, long technician_id, long parcel_id, long category_id, boolean owner_visible, boolean notified, boolean sync) {

        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.technician_id = technician_id;
        this.parcel_id = parcel_id;
        this.category_id = category_id;
        this.owner_visible = owner_visible;
        this.notified = notified;
        this.sync = sync;
    }

    /**
     * Same as the shorter constructor but also sets id.
     */
    public TrackingIncidenceInspection(long id, long databaseId, String name, long datetime, long technician_id, long parcel_id, long category_id, boolean owner_visible, boolean notified, boolean sync) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.technician_id = technician_id;
        this.parcel_id = parcel_id;
        this.category_id = category_id;
        this.owner_visible = owner_visible;
        this.notified = notified;
        this.sync = sync;
    }

    public TrackingIncidenceInspection() {
    }


    @Override
    public String toString() {
        return "TrackingIncidenceInspection{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                ", datetime=" + datetime +
                ", technician_id=" + technician_id +
                ", parcel_id=" + parcel_id +
                ", category_id=" + category_id +
                ", owner_visible=" + owner_visible +
                ", notified=" + notified +
                ", sync=" + sync +
                '}';
    }
}
