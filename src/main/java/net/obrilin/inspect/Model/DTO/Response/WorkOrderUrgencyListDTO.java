package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * List of work order urgency
 */
public class WorkOrderUrgencyListDTO {

    //
    // PUBLIC PROPERTIES
    //

    // List containing all the data for each work order urgency
    public List<WorkOrderUrgencyDTO> work_order_urgency;
}
