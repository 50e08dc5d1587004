/*
 * Declares setEventService, onClick and loadData, plus onResume, onPause, onStart, onStop and
 * onDestroy to match the activity lifecycle.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.View;

public interface INewTrackingTrapPresenter {
    void setEventService();
    void onClick(View v);
    void loadData();
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
}
