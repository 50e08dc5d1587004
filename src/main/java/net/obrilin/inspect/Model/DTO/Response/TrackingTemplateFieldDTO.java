/*
 * Field definition of a tracking template, with its sort order sent as a string.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TrackingTemplateFieldDTO {
    public String available_values;
    public String sort_order;
    public long field_id;
    public String name;
    public String type;
}
