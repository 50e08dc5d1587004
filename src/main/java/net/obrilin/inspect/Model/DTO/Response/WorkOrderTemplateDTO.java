package net.obrilin.inspect.Model.DTO.Response;

/**
 * Work order template for display the list of work order templates
 */
public class WorkOrderTemplateDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Id of the work order template
    public long id;
    // Name of the work order template
    public String name;
    // Description of the work order template
    public String description;
    // Deadline date for this work order template
    public String deadline_date;
    // State of the work order template
    public int state;
    // Authorization state of the work order template
    public long state_auth;
    // Budget state of this work order template
    public long state_budget;
    // Id of the urgency of the work order template
    public long tasks_urgency_id;
    // Name of the urgency of the work order template
    public String tasks_urgency_name;
    // User that is responsible for the work order template
    public long responsible_user_id;
}
