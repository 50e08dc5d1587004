/*
 * One recorded trap field value, with the field id and the value both sent as strings.
 */
package net.obrilin.inspect.Model.DTO.Request;

public class TrackingTrapInspectionFieldValueDTO {
    public String field_id;
    public String value;
}
