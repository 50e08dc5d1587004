/*
 * loadWorkOrderTemplates takes no arguments, and setWorkOrderTemplates takes a list of
 * WorkOrderTemplateRow. The other methods are setEventService, click and menu handling, and five
 * lifecycle callbacks.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

import net.obrilin.inspect.Classes.WorkOrderTemplateRow;

public interface IWorkOrderTemplatesListPresenter {
    void loadWorkOrderTemplates();
    void onClick(View v);
    void setEventService();
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    boolean onOptionsItemSelected(MenuItem item);

    void setWorkOrderTemplates(List<WorkOrderTemplateRow> list);
}
