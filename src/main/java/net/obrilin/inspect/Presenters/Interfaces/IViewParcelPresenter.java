/*
 * loadParcelData takes a single parcel id; menu items are handled separately.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface IViewParcelPresenter {

    void loadParcelData(long parcelId);
    boolean onOptionsItemSelected(MenuItem item);
}
