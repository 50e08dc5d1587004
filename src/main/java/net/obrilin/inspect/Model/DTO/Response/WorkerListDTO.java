package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

/**
 * Workers list of work order workers
 */
public class WorkerListDTO {

    //
    // PUBLIC PROPERTIES
    //

    // List of the workers
    public List<WorkerDTO> workers;
    // List of the worker responsibles ids
    public List<Long> responsibles_ids;
    // List of the task workers ids
    public List<Long> ot_task_workers_ids;
}
