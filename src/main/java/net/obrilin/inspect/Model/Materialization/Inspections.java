/*
 * Holds one inspection record as public fields. It links to a template, a parcel and a technician
 * by long ids, and it has three photo path slots, two coordinate pairs kept as strings, a datetime
 * and three flags. Both value constructors set every field except sync. The shorter constructor
 * also leaves id at 0. toString prints all fields, sync included.
 */
package net.obrilin.inspect.Model.Materialization;

public class Inspections {

    public long id;
    public long databaseId;
    public long inspection_template_id;
    public long parcel_id;
    public long technician_id;

    public String name;

    /**
     * Three fixed photo slots. Nothing here requires any of them to be filled, so each may be
     * null.
     */
    public String photo_path_1;
    public String photo_path_2;
    public String photo_path_3;

    /**
     * x/y and x_gps/y_gps are two separate coordinate pairs. Both are held as strings with no
     * parsing or range check.
     */
    public String x;
    public String y;

    public String x_gps;
    public String y_gps;

    /**
     * Kept as a raw long; this class fixes no unit or epoch for it.
     */
    public long datetime;

    public boolean notified;
    /**
     * No constructor takes or sets this flag. It starts false and must be assigned directly.
     */
    public boolean sync; // means item synced
    public boolean owner_visible;

    /**
     * The parameters gps_x and gps_y, in that order, are stored in x_gps and y_gps. The argument
     * order must match that, or the two coordinate pairs get mixed up.
     */
    public Inspections(long id, long databaseId, long inspection_template_id, long parcel_id,
                       long technician_id, String name, String photo_path_1, String photo_path_2,
                       String photo_path_3, String x, String y, String gps_x, String gps_y,
                       long datetime, boolean notified, boolean owner_visible) {
        this.id = id;
        this.databaseId = databaseId;
        this.inspection_template_id = inspection_template_id;
        this.parcel_id = parcel_id;
        this.technician_id = technician_id;
        this.name = name;
        this.photo_path_1 = photo_path_1;
        this.photo_path_2 = photo_path_2;
        this.photo_path_3 = photo_path_3;
        this.x = x;
        this.y = y;
        this.x_gps = gps_x;
        this.y_gps = gps_y;
        this.datetime = datetime;
        this.notified = notified;
        this.owner_visible = owner_visible;
    }



    /**
     * Same mapping as the full constructor, but id stays at its default of 0.
     */
    public Inspections(long databaseId, long inspection_template_id, long parcel_id,
                       long technician_id, String name, String photo_path_1, String photo_path_2,
                       String photo_path_3, String x, String y, String gps_x, String gps_y,
                       long datetime, boolean notified, boolean owner_visible) {
        this.databaseId = databaseId;
        this.inspection_template_id = inspection_template_id;
        this.parcel_id = parcel_id;
        this.technician_id = technician_id;
        this.name = name;
        this.photo_path_1 = photo_path_1;
        this.photo_path_2 = photo_path_2;
        this.photo_path_3 = photo_path_3;
        this.x = x;
        this.y = y;
        this.x_gps = gps_x;
        this.y_gps = gps_y;
        this.datetime = datetime;
        this.notified = notified;
        this.owner_visible = owner_visible;
    }

    public Inspections() {
    }


    @Override
    public String toString() {
        return "Inspections{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", inspection_template_id=" + inspection_template_id +
                ", parcel_id=" + parcel_id +
                ", technician_id=" + technician_id +
                ", name='" + name + '\'' +
                ", photo_path_1='" + photo_path_1 + '\'' +
                ", photo_path_2='" + photo_path_2 + '\'' +
                ", photo_path_3='" + photo_path_3 + '\'' +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                ", x_gps='" + x_gps + '\'' +
                ", y_gps='" + y_gps + '\'' +
                ", datetime=" + datetime +
                ", notified=" + notified +
                ", sync=" + sync +
                ", owner_visible=" + owner_visible +
                '}';
    }
}
