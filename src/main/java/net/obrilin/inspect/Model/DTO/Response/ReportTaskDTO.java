/*
 * Task line of a work report as returned by the server, with float hours and an integer finish
 * flag.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class ReportTaskDTO {
    public long id;
    public long tasks_work_order_tasks_id;
    public String task_description;
    public String tasks_name;
    public long tasks_tasks_id;
    public float hours;
    public int is_finish;


}
