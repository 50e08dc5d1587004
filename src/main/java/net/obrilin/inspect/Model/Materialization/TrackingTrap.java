/*
 * Holds one trap as public fields with no constructor, so every value must be assigned directly
 * after new TrackingTrap(). It links to a category and a parcel by long ids and keeps GPS as two
 * strings, two raw long dates and two pending-sync flags.
 */
package net.obrilin.inspect.Model.Materialization;

public class TrackingTrap {

    public long id;
    public long databaseId;
    public String name;
    /**
     * A single string; this class does not split or check the addresses it may hold.
     */
    public String emails;
    public long tracking_trap_category_id;
    public String gps_x;
    public String gps_y;
    /**
     * Both dates are raw longs with no unit fixed here. end_date is 0 until it is assigned.
     */
    public long created_date;
    public long end_date;
    public long parcel_id;
    /**
     * Both flags start false, since there is no constructor to set them.
     */
    public boolean sync_location_pending;
    public boolean sync_create_pending;

    @Override
    public String toString() {
        return "TrackingTrap{" +
                "id=" + id +
                ", databaseId=" + databaseId +
                ", name='" + name + '\'' +
                ", emails='" + emails + '\'' +
                ", tracking_trap_category_id=" + tracking_trap_category_id +
                ", gps_x='" + gps_x + '\'' +
                ", gps_y='" + gps_y + '\'' +
                ", created_date=" + created_date +
                ", end_date=" + end_date +
                ", parcel_id=" + parcel_id +
                ", sync_location_pending=" + sync_location_pending +
                ", sync_create_pending=" + sync_create_pending +
                '}';
    }
}
