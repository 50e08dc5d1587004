/*
 * Request payload for a work report tied to a work order. It carries the worker and in-charge user
 * ids, text fields, hours as a float, the date-time as a string, and linked locations, resources
 * and tasks.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.List;

public class WorkReportRequestDTO {
    public long id;
    public long tasks_work_order_id;
    public long worker_id;
    public long in_charge_user_id;
    public String name;
    public String description;
    public String observations;
    public float hours;
    public String date_time;
    public List<Long> ubication_ids;
    public List<Long> resource_ids;
    public List<WorkReportTaskRequestDTO> tasks;
}
