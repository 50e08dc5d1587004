package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * List of work order reports
 */
public class WorkReportsListDTO {

    //
    // PUBLIC PROPERTIES
    //

    // List of work order reports
    public List<WorkReportDTO> work_reports;
}
