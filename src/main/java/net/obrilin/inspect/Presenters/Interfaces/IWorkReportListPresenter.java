/*
 * Declares setEventService, click and menu handling, and five lifecycle methods, with no load
 * method and no base interface.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

/**
 * Base Interface for Work Report Presenter
 */
public interface IWorkReportListPresenter {

    void setEventService();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);

}
