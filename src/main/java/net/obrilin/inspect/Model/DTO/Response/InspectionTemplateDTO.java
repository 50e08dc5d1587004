/*
 * Inspection template as returned by the server, with its id, name and field definitions.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class InspectionTemplateDTO {
	public long inspection_template_id;
	public String name;
	public ArrayList<InspectionTemplateFieldDTO> fields;
}
