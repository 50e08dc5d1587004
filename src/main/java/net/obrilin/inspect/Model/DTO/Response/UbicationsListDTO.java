/*
 * Response wrapper holding the flat list of locations that UbicationBinding turns into a tree.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

public class UbicationsListDTO {

	public List<UbicationDTO> ubications;

}
