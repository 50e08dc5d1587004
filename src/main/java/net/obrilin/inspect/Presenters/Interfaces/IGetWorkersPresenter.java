/*
 * Worker loading is split in two: loadWorkers takes no arguments, and setWorkers receives a
 * WorkerListDTO.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;

public interface IGetWorkersPresenter {
    void loadWorkers();
    void setWorkers(WorkerListDTO workers);
}
