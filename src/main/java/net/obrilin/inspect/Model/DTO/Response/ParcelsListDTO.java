/*
 * Response wrapper holding the parcels returned by the server.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class ParcelsListDTO {
	public ArrayList<ParcelDTO> parcels;
}
