/*
 * Callback that receives the server's response after a work report is saved.
 */
package net.obrilin.inspect.Presenters.Interfaces.Base;

import net.obrilin.inspect.Model.DTO.Response.BaseResponse;

public interface ISaveWorkReportPresenter {
    void onSaveWorkReportResult(BaseResponse baseResponse);
}
