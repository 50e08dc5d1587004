/*
 * Parcel summary nested in an inspection response, with ids and geometry as strings and visible as
 * an integer flag.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class InspectionParcelDTO {
	public String id;
	public String owner_id;
	public String name;
	public String coordinates;
	public String custom_id;
	public String sigpac_code;
	public String centroid;
	public int visible;
}
