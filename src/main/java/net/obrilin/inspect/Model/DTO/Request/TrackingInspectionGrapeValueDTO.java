/*
 * A single field value of a sampled point, pairing a field id with its value, both as strings.
 */
package net.obrilin.inspect.Model.DTO.Request;

public class TrackingInspectionGrapeValueDTO {
    public String field_id;
    public String value;
}
