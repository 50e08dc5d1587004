package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * Get the list of work order templates
 */
public class WorkOrderTemplatesListDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Work order templates
    public List<WorkOrderTemplateDTO> work_order_templates;
}
