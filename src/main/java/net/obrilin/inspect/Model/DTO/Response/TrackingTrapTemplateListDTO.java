/*
 * Response wrapper holding the trap templates under tracking_trap_templates.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTrapTemplateListDTO {
	public ArrayList<TrackingTrapTemplateDTO> tracking_trap_templates;
}
