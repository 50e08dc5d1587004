/*
 * Response wrapper holding the list of inspection templates under inspections_templates.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class InspectionsTemplatesListDTO {
	public ArrayList<InspectionTemplateDTO> inspections_templates;
}
