/*
 * Request payload for a trap inspection. It names the trap, the technician and the trap template
 * by string ids, and carries the recorded field values plus the GPS position as x_gps and y_gps.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.ArrayList;

public class TrackingTrapInspectionDTO {
    public String observations;
    public String tracking_trap_id;
    public String technician_id;
    public String datetime;
    public String notified;
    public String owner_visible;
    public String tracking_trap_template_id;
    public ArrayList<TrackingTrapInspectionFieldValueDTO> fields_values;
    public String x_gps;
    public String y_gps;
    public String name;
}
