/*
 * One field definition of an inspection template, giving its type and available values as text.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class InspectionTemplateFieldDTO {
	public long field_id;
	public String name;
	public String type;
	public String available_values;
}
