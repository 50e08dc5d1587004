/*
 * Holds one tracking inspection. It links to a technician, a parcel and a tracking template by
 * long ids, with a name, a datetime, three photo path slots and three flags. Both value
 * constructors set sync along with the other flags.
 */
package net.obrilin.inspect.Model.Materialization;

/**
 * This is the main Tracking Inspection class
 */

public class TrackingInspection {

    public long id;
    public long databaseId;

    public String name;

    /**
     * Kept as a raw long; this class fixes no unit or epoch for it.
     */
    public long datetime;
    public long technician_id;

    public long parcel_id;
    public long tracking_template_id;

    /**
     * Three fixed photo slots, each of which may be null.
     */
    public String photo_path_1;
    public String photo_path_2;
    public String photo_path_3;

    public boolean notified;
    public boolean owner_visible;
    public boolean sync;

    /**
     * Takes every field but id, which stays at its default of 0. The booleans come in the order
     * notified, owner_visible, sync, which is not the order used by TrackingIncidenceInspection.
     */
    public TrackingInspection(long databaseId, String name, long datetime, long technician_id, long parcel_id, long tracking_template_id, String photo_path_1, String photo_path_2, String photo_path_3, boolean notified, boolean owner_visible, boolean sync) {
        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.technician_id = technician_id;
        this.parcel_id = parcel_id;
        this.tracking_template_id = tracking_template_id;
        this.photo_path_1 = photo_path_1;
        this.photo_path_2 = photo_path_2;
        this.photo_path_3 = photo_path_3;
        this.notified = notified;
        this.owner_visible = owner_visible;
        this.sync = sync;
    }

    /**
     * Same as the shorter constructor but also sets id.
     */
    public TrackingInspection(long id, long databaseId, String name, long datetime, long technician_id, long parcel_id, long tracking_template_id, String photo_path_1, String photo_path_2, String photo_path_3, boolean notified, boolean owner_visible, boolean sync) {
        this.id = id;
        this.databaseId = databaseId;
        this.name = name;
        this.datetime = datetime;
        this.technician_id = technician_id;
        this.parcel_id = parcel_id;
        this.tracking_template_id = tracking_template_id;
        this.photo_path_1 = photo_path_1;
        this.photo_path_2 = photo_path_2;
        this.photo_path_3 = photo_path_3;
        this.notified = notified;
        this.owner_visible = owner_visible;
        this.sync = sync;
    }

    public TrackingInspection() {
    }

    @Override
    public String toString() {
        return "TrackingInspection{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                ", datetime=" + datetime +
                ", technician_id=" + technician_id +
                ", parcel_id=" + parcel_id +
                ", tracking_template_id=" + tracking_template_id +
                ", photo_path_1='" + photo_path_1 + '\'' +
                ", photo_path_2='" + photo_path_2 + '\'' +
                ", photo_path_3='" + photo_path_3 + '\'' +
                ", notified=" + notified +
                ", owner_visible=" + owner_visible +
                ", sync=" + sync +
                '}';
    }
}
