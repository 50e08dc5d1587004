/*
 * Opened work orders contract: loadWorkOrdersOpened takes no arguments, and the base
 * ISetWorkOrdersPresenter adds its own members. Also declared are setEventService, click and menu
 * handling, and five lifecycle callbacks.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import net.obrilin.inspect.Presenters.Interfaces.Base.ISetWorkOrdersPresenter;

public interface IWorkOrdersOpenedPresenter extends ISetWorkOrdersPresenter {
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
