package net.obrilin.inspect.Model.DTO.Response;

/**
 * Work report model
 */
public class WorkReportDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Id of the work report
    public long id;
    // Name of the work report
    public String name;
    // Description of the work report
    public String description;
    // Date and time of the work report
    public String date_time;
    // Hours spent with this work report
    public float hours;
    // Observations written by the technician
    public String observations;
    // Photo 1 descriptive of the work
    public String photo_path_1;
    // Photo 2 descriptive of the work
    public String photo_path_2;
    // Photo 3 descriptive of the work
    public String photo_path_3;
    // State of the work report
    public int state;
    // Id of the user in charge of this work report
    public long in_charge_user_id;
    // Name of the user in charge of this work report
    public String in_charge_user_name;
    // Id of the worker assigned for this work report
    public long worker_id;
    // Name of the worker assigned for this work report
    public String worker_name;
    // Id of the work order of the work report
    public long tasks_work_order_id;
    // Name of the work order of the work report
    public String tasks_work_order_name;
}
