/*
 * One sampled point of a tracking inspection: its GPS coordinates, its observations and the field
 * values recorded there.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.ArrayList;

public class TrackingInspectionGrapeDTO {
    public ArrayList<TrackingInspectionGrapeValueDTO> fields_values;
    public String gps_x;
    public String gps_y;
    public String observations;
}
