/*
 * Fields bound by WorkReportsListAdapter, assigned one by one since there is no constructor;
 * worker_id is compared with the current worker to allow editing.
 */
package net.obrilin.inspect.Classes;

public class WorkReportsRow {
    public long id;

    public String name;
    // 0: pending, 1: on revision, 2: approved
    public int state;
    public long worker_id;
    public String tasks_work_order_name;

    public float hours;
    public String in_charge_user_name;

    public String date_time;
}
