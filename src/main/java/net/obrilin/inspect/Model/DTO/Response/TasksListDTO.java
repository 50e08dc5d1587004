/*
 * Response wrapper holding the list of tasks returned by the server.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

public class TasksListDTO {
    public List<TaskDTO> tasks;
}
