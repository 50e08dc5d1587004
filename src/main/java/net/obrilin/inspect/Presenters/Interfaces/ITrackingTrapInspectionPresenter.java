package net.obrilin.inspect.Presenters.Interfaces;

import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Contract for the presenter behind a tracking trap inspection.
 */
public interface ITrackingTrapInspectionPresenter {
    /**
     * Fills the template, category and trap labels and the field table; extras is the bundle the
     * launching intent carries.
     */
    void loadTemplateData(TextView templateText, TableLayout table, TextView categoryText, TextView trapText, Bundle extras);
    void setEventService();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    /**
     * Attaches the photo at path to item pos; fromGallery marks a gallery pick.
     */
    void savePhoto(String path, int pos, boolean fromGallery);

}
