/*
 * Flat location record. UbicationBinding nests it under tasks_parent_ubications_id, where 0 marks
 * a root.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class UbicationDTO {

	public long id;
	public String name;
	public long inspect_parcels_id;
	public long tasks_parent_ubications_id;
	public long responsible_user_id;
	public String geolocation;

	public UbicationDTO(){}

}
