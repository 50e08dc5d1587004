/*
 * One custom field value of a parcel, keeping the field's name, type and template name alongside
 * the value.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class ParcelFieldValueDTO {
    public long id;
    public long parcel_id;
    public String field_name;
    public String field_value;
    public String field_type;
    public String template_name;
}
