package net.obrilin.inspect.Model.Materialization;

/**
 * Inspections
 *
 * id: local db id
 * databaseId: the id assigned in the ObriLin data base
 * name: the name of the inspection
 * datetime: the moment of the inspection
 * tracking_trap_id: the tracking trap in the database which is being annotated
 * technician_id: the user that did the inspection
 * gps_x, gps_y: the coordinates which are annotated from the phone and used as where the inspection happened
 *
 * photo_path_1, photo_path_2, photo_path_3: the images taken during the inspection
 * observations: the text associated with the inspection
 * notified: if the inspection was notified
 * owner_visible: if the owners of the trap can see the inspection
 */

public class TrackingTrapInspection {
    public long id;
    public long databaseId;
    public String name;
    public long datetime;
    /**
     * Not listed in the class notes above; holds the id of the user who made the inspection.
     */
    public long technician_id;
    /**
     * Not listed in the class notes above; ties the inspection to a template whose fields give the
     * extra values.
     */
    public long tracking_trap_template_id; // foreign key
    public long tracking_trap_id; // foreign key
    /**
     * Kept next to tracking_trap_id so a trap can be matched by either id.
     */
    public long tracking_trap_internal_id; // foreign key
    public String gps_x;
    public String gps_y;
    public String photo_path_1;
    public String photo_path_2;
    public String photo_path_3;
    public String observations;
    public boolean notified;
    public boolean owner_visible;
    /**
     * Not listed in the class notes above; toString prints it but nothing in this class reads it.
     */
    public boolean sync;

    @Override
    public String toString() {
        return "TrackingTrapInspection{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                ", datetime=" + datetime +
                ", technician_id=" + technician_id +
                ", tracking_trap_template_id=" + tracking_trap_template_id +
                ", tracking_trap_id=" + tracking_trap_id +
                ", tracking_trap_internal_id=" + tracking_trap_internal_id +
                ", gps_x='" + gps_x + '\'' +
                ", gps_y='" + gps_y + '\'' +
                ", photo_path_1='" + photo_path_1 + '\'' +
                ", photo_path_2='" + photo_path_2 + '\'' +
                ", photo_path_3='" + photo_path_3 + '\'' +
                ", observations='" + observations + '\'' +
                ", notified=" + notified +
                ", owner_visible=" + owner_visible +
                ", sync=" + sync +
                '}';
    }

    /**
     * Counts only slots holding a non-empty path, so null and "" both count as no image; the
     * result is always 0 to 3, and an empty slot between filled ones is skipped, not a stop.
     */
    public int getImagesCount() {
        int ret = 0;

        if ((this.photo_path_1 != null) && (!this.photo_path_1.isEmpty())) {
            ret++;
        }

        if ((this.photo_path_2 != null) && (!this.photo_path_2.isEmpty())) {
            ret++;
        }

        if ((this.photo_path_3 != null) && (!this.photo_path_3.isEmpty())) {
            ret++;
        }

        return ret;
    }
}
