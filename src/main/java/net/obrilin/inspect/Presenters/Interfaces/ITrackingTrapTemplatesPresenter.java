/*
 * loadTrackingTrapTemplates takes no arguments; onOptionsItemSelected handles menu items for the
 * same screen.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface ITrackingTrapTemplatesPresenter {
    void loadTrackingTrapTemplates();
    boolean onOptionsItemSelected(MenuItem item);
}
