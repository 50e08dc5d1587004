/*
 * Work-order detail contract: loadWorkOrder takes an id, and setWorkOrder takes a
 * WorkOrderInfoDTO. setEventService, click and menu handling and the five lifecycle methods
 * complete the interface.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;

public interface IViewWorkOrderPresenter {
    void setEventService();
    void loadWorkOrder(long workOrderId);
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
    void setWorkOrder(WorkOrderInfoDTO workOrder);
}
