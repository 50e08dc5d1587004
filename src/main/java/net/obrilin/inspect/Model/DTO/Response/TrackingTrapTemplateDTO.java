/*
 * Trap template with a numeric id, a name and field definitions; TrackingTrapTemplateBinding
 * copies only the id and name.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTrapTemplateDTO {
	public long tracking_trap_template_id;
	public String name;
	public ArrayList<TrackingTrapTemplateFieldDTO> fields;
}
