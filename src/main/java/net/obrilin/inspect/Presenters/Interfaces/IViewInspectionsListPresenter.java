/*
 * Lists inspections for a template id; onResume and menu selection are the only other methods.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface IViewInspectionsListPresenter {

    void loadInspectionsFromTemplate(long id);
    void onResume();
    boolean onOptionsItemSelected(MenuItem item);
}
