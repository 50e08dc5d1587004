package net.obrilin.inspect.Model.DTO.Response;

/**
 * POJO Object that represents a field for Inspection
 */
public class InspectionFieldDTO {
	/**
	 * Response variant: id_field_value identifies the stored value record itself, apart from the
	 * field definition.
	 */
	public long field_id;
	public String value;
	public long id_field_value;

	/**
	 * Constructor
	 *
	 * @param field_id Long representing the id of the field
	 * @param value    String representing value
	 */
	public InspectionFieldDTO(long field_id, String value, long id_field_value) {
		this.field_id = field_id;
		this.value = value;
		this.id_field_value = id_field_value;
	}
}
