/*
 * Short template summary nested in a trap inspection response, giving its ids and name.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TrackingTrapTemplateResponseDTO {
	public long template_id;
	public long tracking_trap_category_id;
	public String name;
}
