package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Model.Materialization.Resource;
import net.obrilin.inspect.Presenters.Interfaces.Base.ISaveWorkReportPresenter;

/**
 * Interface for new workReport Presenter
 */
public interface INewWorkReportPresenter extends ISaveWorkReportPresenter {

    /**
     * Sets up the event service before the lifecycle callbacks forward to the presenter.
     */
    void setEventService();

    void onClick(View v);

    /**
     * Loads form data for workOrderId; the work order and resources arrive later through the
     * setters.
     */
    void loadData(long workOrderId);

    /**
     * Attaches the photo at path to item pos; fromGallery tells a gallery pick from a camera
     * capture.
     */
    void savePhoto(String path, int pos, boolean fromGallery);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    boolean onOptionsItemSelected(MenuItem item);

    String getDefaultName();

    /**
     * Receives the work order the report is based on.
     */
    void setWorkOrder(WorkOrderInfoDTO workOrder);

    void setResources(List<Resource> resources);

}
