/*
 * Contract for an inspection-template screen: it loads and updates inspection templates, runs
 * saveShowInspectionTemplates and handles menu items.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.MenuItem;

public interface IInspectionTemplatesPresenter {
    void loadInspectionTemplates();
    void updateInspectionTemplates();
    void saveShowInspectionTemplates();
    boolean onOptionsItemSelected(MenuItem item);
}
