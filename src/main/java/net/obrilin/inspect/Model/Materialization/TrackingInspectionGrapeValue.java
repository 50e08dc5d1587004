/*
 * Holds one value recorded at a grape observation point. It links tracking_inspection_grape_id to
 * tracking_templates_field_id and keeps the value as a string. It implements Parcelable:
 * writeToParcel sends databaseId, both link ids and the value, and CREATOR rebuilds the object
 * from those four items.
 */
package net.obrilin.inspect.Model.Materialization;

import android.os.Parcelable;

public class TrackingInspectionGrapeValue implements Parcelable{

    public long id;
    public long databaseId;
    public long tracking_inspection_grape_id;
    public long tracking_templates_field_id;
    public String value;

    /**
     * Sets all fields except id, which stays at its default of 0. CREATOR uses this constructor.
     */
    public TrackingInspectionGrapeValue(long databaseId, long tracking_inspection_grape_id, long tracking_templates_field_id, String value) {
        this.databaseId = databaseId;
        this.tracking_inspection_grape_id = tracking_inspection_grape_id;
        this.tracking_templates_field_id = tracking_templates_field_id;
        this.value = value;
    }

    /**
     * Same as the shorter constructor but also sets id.
     */
    public TrackingInspectionGrapeValue(long id, long databaseId, long tracking_inspection_grape_id, long tracking_templates_field_id, String value) {
        this.id = id;
        this.databaseId = databaseId;
        this.tracking_inspection_grape_id = tracking_inspection_grape_id;
        this.tracking_templates_field_id = tracking_templates_field_id;
        this.value = value;
    }

    public TrackingInspectionGrapeValue() {
    }


    @Override
    public String toString() {
        return "TrackingInspectionGrapeValueBinding{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", tracking_inspection_grape_id=" + tracking_inspection_grape_id +
                ", tracking_templates_field_id=" + tracking_templates_field_id +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * Reads the three longs and then the string in the order writeToParcel writes them. It then
     * calls the four-argument constructor, so the rebuilt object always has id 0.
     */
    public static final Parcelable.Creator<TrackingInspectionGrapeValue> CREATOR = new Parcelable.Creator<TrackingInspectionGrapeValue>() {
        @Override
        public TrackingInspectionGrapeValue createFromParcel(android.os.Parcel in) {
            long databaseId = in.readLong();
            long grapeId = in.readLong();
            long fieldId = in.readLong();
            String value = in.readString();
            return new TrackingInspectionGrapeValue(databaseId, grapeId, fieldId, value);
        }

        // Returns an array of the requested size with every slot null.
        @Override
        public TrackingInspectionGrapeValue[] newArray(int size) {
            return new TrackingInspectionGrapeValue[size];
        }
    };

    /**
     * Returns 0 because the parcel carries only longs and a string, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {

        // Writes three longs then a string; CREATOR rebuilds from a Parcel by reading back in that
        // same order.
        parcel.writeLong(databaseId);
        parcel.writeLong(tracking_inspection_grape_id);
        parcel.writeLong(tracking_templates_field_id);
        parcel.writeString(value);

    }
}
