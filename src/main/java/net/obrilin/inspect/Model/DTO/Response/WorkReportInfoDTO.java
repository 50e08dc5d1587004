package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * For geting all the information about a given work order report
 */
public class WorkReportInfoDTO {

    //
    // PUBLIC PROPERTIES
    //

    // Work report de modelo DTO
    public WorkReportDTO work_report;
    // Lista de las tareas que la work report tiene asignadas
    public List<ReportTaskDTO> tasks;
    // Lista de las ubicaciones en las que se va a reportar trabajo
    public List<UbicationDTO> ubications;
    // Recursos que se van a reportar como utilizados
    public List<ResourceDTO> resources;
}
