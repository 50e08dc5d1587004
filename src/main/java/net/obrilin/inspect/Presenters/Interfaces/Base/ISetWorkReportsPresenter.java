/*
 * Callback that receives the list of work report rows once they are loaded.
 */
package net.obrilin.inspect.Presenters.Interfaces.Base;

import java.util.List;

import net.obrilin.inspect.Classes.WorkReportsRow;

public interface ISetWorkReportsPresenter {
    void setWorkReportsList(List<WorkReportsRow> result);
}
