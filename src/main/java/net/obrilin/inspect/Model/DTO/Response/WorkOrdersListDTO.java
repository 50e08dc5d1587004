package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * For display the list of work orders
 */
public class WorkOrdersListDTO {

    //
    // PUBLIC PROPERTIES
    //

    // The list of work orders
    public List<WorkOrderDTO> work_orders;

}
