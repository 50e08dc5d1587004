/*
 * Declares the five lifecycle methods, plus setEventService and checkUnsentInspections, which
 * takes no arguments and returns nothing.
 */
package net.obrilin.inspect.Presenters.Interfaces;

public interface INewTrackingTrapMapActivityPresenter {
    void setEventService();
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    void checkUnsentInspections();
}
