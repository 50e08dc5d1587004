/*
 * loadInspectionData needs both an inspection id and a template id, and the other two methods
 * handle menu and click events.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

public interface IViewInspectionPresenter {
    void loadInspectionData(long inspectionId, long templateId);
    boolean onOptionsItemSelected(MenuItem item);
    void onClick(View v);
}
