/*
 * Fields read by WorkReportsOTListAdapter; state 0 to 3 picks the label, and deadline_date is
 * converted for display.
 */
package net.obrilin.inspect.Classes;

public class WorkOrdersRow {
    public long id;
    public String name;
    public int state;
    public String deadline_date;
    public long responsible_user_id;
    public String responsible_user_name;
    public String task_urgency_name;
}
