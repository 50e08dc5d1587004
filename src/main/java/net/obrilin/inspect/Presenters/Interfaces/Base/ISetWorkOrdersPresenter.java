/*
 * Callbacks that receive the assigned worker ids and the work order rows once they are loaded.
 */
package net.obrilin.inspect.Presenters.Interfaces.Base;

import java.util.List;

import net.obrilin.inspect.Classes.WorkOrdersRow;

public interface ISetWorkOrdersPresenter {
    void setAssignedWorkerIds(List<Long> result);
    void setWorkOrdersList(List<WorkOrdersRow> result);
}
