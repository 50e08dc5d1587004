/*
 * Holds one grade reading for an incidence inspection. tracking_incidence_inspection_id links it
 * to that inspection, and it stores a double grade and a GPS position kept as two strings.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingIncidenceGrades {
    public long id;
    public long databaseId;
    public long tracking_incidence_inspection_id;
    /**
     * A double with no range enforced here, so any value, including negative or NaN, can be
     * stored.
     */
    public double grade;
    public String gps_x;
    public String gps_y;

    /**
     * The parameter tracking_incident_inspection_id goes into the field
     * tracking_incidence_inspection_id. id stays at 0.
     */
    public TrackingIncidenceGrades(long databaseId, long tracking_incident_inspection_id, double grade, String gps_x, String gps_y) {
        this.databaseId = databaseId;
        this.tracking_incidence_inspection_id = tracking_incident_inspection_id;
        this.grade = grade;
        this.gps_x = gps_x;
        this.gps_y = gps_y;

    }

    /**
     * Same as the shorter constructor but also sets id.
     */
    public TrackingIncidenceGrades(long id, long databaseId, long tracking_incident_inspection_id, double grade, String gps_x, String gps_y) {
        this.id = id;
        this.databaseId = databaseId;
        this.tracking_incidence_inspection_id = tracking_incident_inspection_id;
        this.grade = grade;
        this.gps_x = gps_x;
        this.gps_y = gps_y;
    }

    public TrackingIncidenceGrades() {
    }


    @Override
    public String toString() {
        return "TrackingIncidenceGrades{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", tracking_incidence_inspection_id=" + tracking_incidence_inspection_id +
                ", grade=" + grade +
                ", gps_x='" + gps_x + '\'' +
                ", gps_y='" + gps_y + '\'' +
                '}';
    }
}
