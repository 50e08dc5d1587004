/*
 * getCurrentInspections takes no arguments, and onOptionsItemSelected handles menu items for the
 * same screen.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface ITrackingIncidenceInspectionsPresenter {
    void getCurrentInspections();
    boolean onOptionsItemSelected(MenuItem item);
}
