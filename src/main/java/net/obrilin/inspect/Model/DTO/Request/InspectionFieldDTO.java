package net.obrilin.inspect.Model.DTO.Request;

/**
 * POJO Object that represents a field for Inspection
 */
public class InspectionFieldDTO {
    /**
     * Request variant: it carries only the field id and value, unlike the response class with
     * id_field_value.
     */
    public long field_id;
    public String value;

    /**
     * Constructor
     * @param field_id Long representing the id of the field
     * @param value String representing value
     */
    public InspectionFieldDTO(long field_id, String value){
        this.field_id = field_id;
        this.value = value;
    }
}
