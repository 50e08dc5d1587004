package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * Get full information about a given work order
 */
public class WorkOrderInfoDTO {

	//
	// PUBLIC PROPERTIES
	//

	// Work order
	public WorkOrderDTO work_order;
	// Tasks list
	public List<OrderTaskDTO> tasks;
	// Ubications list
	public List<UbicationDTO> ubications;
	// Resources list
	public List<ResourceDTO> resources;
}
