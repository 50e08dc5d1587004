package net.obrilin.inspect.Model.DTO.Response;

/**
 * Work order urgency data
 */
public class WorkOrderUrgencyDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Id of the work order urgency
    public long id;
    // Name of the work order urgency
    public String name;
}
