package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * Information about a given work order template
 */
public class WorkOrderTemplateInfoDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Information about the work order template
    public WorkOrderTemplateDTO work_order_template;
    // Information about the tasks of the work order template
    public List<OrderTaskDTO> tasks;
    // Information about the ubications of the work order template
    public List<UbicationDTO> ubications;
    // Information about the resources used by the work order template
    public List<ResourceDTO> resources;

}
