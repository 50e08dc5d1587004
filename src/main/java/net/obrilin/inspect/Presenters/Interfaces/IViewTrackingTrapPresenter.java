/*
 * Contract for a tracking-trap screen whose data is read from the launching intent's extras. It
 * also declares setEventService, click and menu handling, and the five lifecycle methods from
 * onResume to onDestroy.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public interface IViewTrackingTrapPresenter {
    /**
     * extras is the bundle the launching intent carries.
     */
    void loadInspectionsData(Bundle extras);
    void setEventService();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
}
