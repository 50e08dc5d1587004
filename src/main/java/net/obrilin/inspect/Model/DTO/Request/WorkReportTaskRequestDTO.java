/*
 * One task line of a work report, with hours as a float and is_finish as an integer flag.
 */
package net.obrilin.inspect.Model.DTO.Request;

public class WorkReportTaskRequestDTO {
    public long id;
    public long tasks_work_order_tasks_id;
    public String task_description;
    public String task_name;
    public long tasks_tasks_id;
    public float hours;
    public int is_finish;

}
