/*
 * Response form of an inspection. It gives the position both as x/y and as GPS strings, nests the
 * technician, template and parcel, and carries the recorded field values.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class InspectionDTO {
	public String idInspection;
	public String x;
	public String y;
	public String x_gps;
	public String y_gps;
	public String datetime;
	public String name;
	public String notified;
	public String owner_visible;
	public TechnicianDTO technician;
	public InspectionTemplateDTO template;
	public InspectionParcelDTO parcel;
	public ArrayList<InspectionFieldDTO> fields;
}
