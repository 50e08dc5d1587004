/*
 * Work-report detail contract: loadWorkReport takes an id, and setWorkReport takes a
 * WorkReportInfoDTO. Click, menu, setEventService and five lifecycle methods are declared beside
 * them.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;

public interface IViewWorkReportPresenter {

    void setEventService();

    void loadWorkReport(long workReportId);

    void setWorkReport(WorkReportInfoDTO workReport);

    void onClick(View v);

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onDestroy();

    boolean onOptionsItemSelected(MenuItem item);

    /**
     * The approve and decline outcomes arrive as separate callbacks, each carrying a BaseResponse.
     */
    void onApproveResult(BaseResponse result);

    void onDeclineResult(BaseResponse result);
}
