/*
 * Contract for a map screen: it refreshes data, runs checkFabPermissions and handles menu item
 * selection.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface IMainMapPresenter {
    void updateData();
    void checkFabPermissions();
    boolean onOptionsItemSelected(MenuItem item);
}
