/*
 * One graded point of an incidence inspection, with GPS coordinates and grade sent as strings.
 */
package net.obrilin.inspect.Model.DTO.Request;

public class TrackingIncidenceGradeDTO {
    public String gps_x;
    public String gps_y;
    public String grade;

}
