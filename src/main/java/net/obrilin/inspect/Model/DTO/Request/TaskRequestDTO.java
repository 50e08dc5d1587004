/*
 * Request payload for one task, carrying its ids, name, description and the ids of its workers.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.List;

public class TaskRequestDTO {
    public long id;
    public long tasks_tasks_id;
    public String tasks_name;
    public String task_description;
    public List<Long> worker_ids;
}
