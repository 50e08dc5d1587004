package net.obrilin.inspect.Presenters.Interfaces;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

public interface IInspectionPresenter {
    /**
     * Fills the label, table and parcels spinner from the template; extras is the bundle the
     * launching intent carries.
     */
    void loadTemplateData(TextView inspectionLabel, TableLayout table, Spinner spinnerParcels, Bundle extras);
    /**
     * Sets up the event service before the lifecycle callbacks forward to the presenter.
     */
    void setEventService();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    /**
     * Attaches the photo at path to the item at pos; fromGallery tells a gallery pick from a
     * camera capture.
     */
    void savePhoto(String path, int pos, boolean fromGallery);
}
