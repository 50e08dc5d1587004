/*
 * loadTrackingTraps takes no arguments; onOptionsItemSelected handles menu items for the same
 * screen.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface ITrackingTrapsPresenter {
    void loadTrackingTraps();
    boolean onOptionsItemSelected(MenuItem item);
}
