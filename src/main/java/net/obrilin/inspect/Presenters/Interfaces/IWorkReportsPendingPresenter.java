/*
 * Pending work reports contract: loadWorkReportsPending takes no arguments, and the base
 * ISetWorkReportsPresenter adds its own members. Also declared are setEventService, click and menu
 * handling, and five lifecycle callbacks.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import net.obrilin.inspect.Presenters.Interfaces.Base.ISetWorkReportsPresenter;

public interface IWorkReportsPendingPresenter extends ISetWorkReportsPresenter {

    void setEventService();
    void loadWorkReportsPending();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
}
