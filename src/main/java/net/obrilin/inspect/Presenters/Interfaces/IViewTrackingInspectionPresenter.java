/*
 * loadTemplateData fills a label and a table for the given inspection id, onClick handles clicks,
 * and getFieldsRelation returns a map from Integer keys to Long values.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;

public interface IViewTrackingInspectionPresenter {
    void loadTemplateData(TextView inspectionLabel, TableLayout table, long inspectionId);
    void onClick(View v);
    HashMap<Integer, Long> getFieldsRelation();
}
