/*
 * Trap record with its GPS position, parcel, category and dates as strings, an emails string, and
 * the numeric ids of its templates.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

public class TrackingTrapDTO {
    public long id;
    public String gps_x;
    public String gps_y;
    public String parcel_id;
    public String name;
    public String tracking_trap_category_id;
    public String end_date;
    public String created_date;
    public String emails;
    public List<Long> templateIds;


}
