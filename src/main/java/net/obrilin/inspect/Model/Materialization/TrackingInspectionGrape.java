/*
 * Holds one observation point inside a tracking inspection: a GPS position as two strings and
 * free-text observations, linked by tracking_inspection_id. It implements Parcelable so it can be
 * passed through an Android Parcel. writeToParcel and the private Parcel constructor must read and
 * write the same fields in the same order.
 */
package net.obrilin.inspect.Model.Materialization;

import android.os.Parcelable;

/**
 * This is a main tracking inspection grape class
 */

public class TrackingInspectionGrape implements Parcelable{
    public long id;
    public long databaseId;
    public long tracking_inspection_id;
    public String gps_x;
    public String gps_y;
    public String observations;

    public TrackingInspectionGrape(long databaseId, long tracking_inspection_id, String gps_x, String gps_y, String observations) {
        this.databaseId = databaseId;
        this.tracking_inspection_id = tracking_inspection_id;
        this.gps_x = gps_x;
        this.gps_y = gps_y;
        this.observations = observations;
    }

    public TrackingInspectionGrape(long id, long databaseId, long tracking_inspection_id, String gps_x, String gps_y, String observations) {
        this.id = id;
        this.databaseId = databaseId;
        this.tracking_inspection_id = tracking_inspection_id;
        this.gps_x = gps_x;
        this.gps_y = gps_y;
        this.observations = observations;
    }

    public TrackingInspectionGrape() {
    }


    @Override
    public String toString() {
        return "TrackingInspectionGrape{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", tracking_inspection_id=" + tracking_inspection_id +
                ", gps_x='" + gps_x + '\'' +
                ", gps_y='" + gps_y + '\'' +
                ", observations='" + observations + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel carries only longs and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two longs and then three strings. id is not written, so an object rebuilt from the
     * parcel has id 0.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeLong(databaseId);
        parcel.writeLong(tracking_inspection_id);
        parcel.writeString(gps_x);
        parcel.writeString(gps_y);
        parcel.writeString(observations);
    }

    /**
     * Parcelable requires a public static CREATOR. createFromParcel hands the parcel to the
     * private constructor, and newArray returns an array of null slots of the given size.
     */
    public static final Creator<TrackingInspectionGrape> CREATOR = new Creator<TrackingInspectionGrape>() {
        @Override
        public TrackingInspectionGrape createFromParcel(android.os.Parcel parcel) {
            return new TrackingInspectionGrape(parcel);
        }

        @Override
        public TrackingInspectionGrape[] newArray(int i) {
            return new TrackingInspectionGrape[i];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote: databaseId, tracking_inspection_id,
     * gps_x, gps_y, observations. Adding a field means adding it at the same position in both
     * methods.
     */
    private TrackingInspectionGrape(android.os.Parcel in) {
        databaseId = in.readLong();
        this.tracking_inspection_id = in.readLong();
        this.gps_x = in.readString();
        this.gps_y = in.readString();
        this.observations = in.readString();
    }
}
