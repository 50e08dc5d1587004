/*
 * Response wrapper holding the trap inspections under inspections.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTrapInspectionsListDTO {
	public ArrayList<TrackingTrapInspectionDTO> inspections;
}
