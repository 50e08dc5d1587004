/*
 * Request payload for an incidence inspection. Ids, date-time and flags are all strings, and
 * grades holds one entry per graded GPS point.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.ArrayList;

public class TrackingIncidenceInspectionDTO {
    public String category_id;
    public String datetime;
    public ArrayList<TrackingIncidenceGradeDTO> grades;
    public String name;
    public String notified;
    public String owner_visible;
    public String parcel_id;
    public String technician_id;
}
