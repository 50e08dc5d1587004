/*
 * Extends ISetWorkOrdersPresenter and declares loadWorkOrdersOpened with no arguments. Also
 * declared are setEventService, click and menu handling, and the five lifecycle callbacks from
 * onResume to onDestroy.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import net.obrilin.inspect.Presenters.Interfaces.Base.ISetWorkOrdersPresenter;

public interface IWorkReportsOpenedPresenter extends ISetWorkOrdersPresenter {
    void setEventService();
    void loadWorkOrdersOpened();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
}
