/*
 * Task catalogue entry with its ids and its category id and category name.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TaskDTO {
    public long id;
    public long tasks_tasks_id;
    public long tasks_catergories_tasks_id;
    public String name;
    public String tasks_catergories_tasks_id_name;

}
