/*
 * Trap template field definition. Its thresholds stay text, while sort_order must hold an integer
 * string because the binding parses it with Long.valueOf.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TrackingTrapTemplateFieldDTO {
	public long field_id;
	public String name;
	public String type;
	public String sort_order;
	public String threshold_max;
	public String threshold_min;
	public String threshold_between_tracking;
	public String available_values;
}
