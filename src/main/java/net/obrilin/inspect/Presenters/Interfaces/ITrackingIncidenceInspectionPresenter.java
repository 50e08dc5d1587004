/*
 * Contract for one tracking incidence inspection: getInspection takes an id, and the two populate
 * methods each fill a Spinner and are given the id of the entry to select. The remaining methods
 * are setEventService, menu selection and five lifecycle callbacks.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.widget.Spinner;

public interface ITrackingIncidenceInspectionPresenter {
    void setEventService();
    void getInspection(long id);
    void populateParcels(Spinner parcelsSpinner, long selectedParcelID);
    /**
     * Fills the category spinner and selects selectedCategoryId.
     */
    void populateCategories(Spinner categorySpinner, long selectedCategoryId);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);
}
