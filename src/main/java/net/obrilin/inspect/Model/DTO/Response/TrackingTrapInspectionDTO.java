/*
 * Response form of a trap inspection, nesting the technician, a template summary and the trap
 * itself along with the recorded field values. Ids, flags, date-time and GPS coordinates arrive as
 * strings.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTrapInspectionDTO {
	public String databaseId;
	public String observations;
	public TechnicianDTO technician;
	public TrackingTrapTemplateResponseDTO template;
	public String datetime;
	public String notified;
	public String owner_visible;
	public String gps_x;
	public String gps_y;
	public String name;
    public TrackingTrapDTO trap;
    public ArrayList<TrackingTrapInspectionFieldDTO> fields;
}
