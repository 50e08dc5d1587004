/*
 * Request payload for a work order, with its template, responsible user, urgency and deadline as a
 * string, plus lists of location ids, tasks and resource ids.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.List;

public class WorkOrderRequestDTO {
    public long id;
    public long tasks_work_order_template_id;
    public String name;
    public long responsible_user_id;
    public String deadline_date;
    public long task_urgency_id;
    public List<Long> ubication_ids;
    public List<TaskRequestDTO> tasks;
    public List<Long> resource_ids;
}
