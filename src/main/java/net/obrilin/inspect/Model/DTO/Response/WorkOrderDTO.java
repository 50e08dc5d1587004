/*
 * Work order as returned by the server. WorkOrderBinding turns is_budget, is_auth and state into
 * booleans by comparing with 1, and does not copy responsible_user_name.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class WorkOrderDTO {
	public long id;
	public long tasks_work_order_template_id;
	public String name;
	public long responsible_user_id;
	public String responsible_user_name;
	public String deadline_date;
	public long task_urgency_id;
	public String task_urgency_name;
	public String description;
	public int is_budget;
	public long state_budget;
	public int is_auth;
	public int state;
}
