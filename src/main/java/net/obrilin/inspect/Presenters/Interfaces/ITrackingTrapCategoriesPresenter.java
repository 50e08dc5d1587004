/*
 * loadTrackingTrapCategories takes no arguments; onOptionsItemSelected handles menu items for the
 * same screen.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface ITrackingTrapCategoriesPresenter  {
    void loadTrackingTrapCategories();
    boolean onOptionsItemSelected(MenuItem item);
}
