/*
 * Holds one work order as public fields, keeping the responsible user and the urgency both as ids
 * and as display names, with a toString that lists every field.
 */
package net.obrilin.inspect.Model.Materialization;

/**
 * Represents a work order in the database.
 *
 * id: local db id
 * name: the name of the work order
 */

public class WorkOrder {
    public long id;
    public String name;
    public long tasks_work_order_template_id;
    public long responsible_user_id;
    public String responsible_user_name;
    /**
     * Kept as a String; nothing in this class parses or checks its format.
     */
    public String deadline_date;
    public long task_urgency_id;
    public String task_urgency_name;
    public String description;
    public boolean is_budget;
    public long state_budget;
    public boolean is_auth;
    public boolean state;

    @Override
    public String toString() {
        // Prints all thirteen fields in declaration order, quoting the String ones, so a null
        // String appears as 'null' inside quotes.
        return "WorkOrder{" +
                "id=" + this.id +
                ", name='" + this.name + '\'' +
                ", tasks_work_order_template_id=" + this.tasks_work_order_template_id +
                ", responsible_user_id=" + this.responsible_user_id +
                ", responsible_user_name='" + this.responsible_user_name + '\'' +
                ", deadline_date='" + this.deadline_date + '\'' +
                ", task_urgency_id=" + this.task_urgency_id +
                ", task_urgency_name='" + this.task_urgency_name + '\'' +
                ", description='" + this.description + '\'' +
                ", is_budget=" + this.is_budget +
                ", state_budget=" + this.state_budget +
                ", is_auth=" + this.is_auth +
                ", state=" + this.state +
                '}';
    }
}
