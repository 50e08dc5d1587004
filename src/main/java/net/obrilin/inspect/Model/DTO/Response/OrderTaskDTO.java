/*
 * Task of a work order as returned by the server, with lists of worker ids and worker names and an
 * integer is_finish flag.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

public class OrderTaskDTO {
	public long id;
	public long tasks_tasks_id;
	public String tasks_name;
	public String task_description;
	public List<Long> worker_ids;
	public List<String> worker_names;
    public int is_finish;
}
