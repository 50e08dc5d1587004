/*
 * Extends IGetWorkersPresenter, so implementers must also provide loadWorkers and setWorkers.
 * getAssignedWorkerIds returns a list of Long ids, beside the lifecycle, menu and click methods.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

public interface IWorkOrdersListPresenter extends IGetWorkersPresenter {
    void setEventService();
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
    void onClick(View v);

    List<Long> getAssignedWorkerIds();
}
