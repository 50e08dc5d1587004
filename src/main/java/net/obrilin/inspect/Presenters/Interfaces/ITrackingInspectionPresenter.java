/*
 * Contract for a tracking inspection form that depends on the implementation class for its nested
 * GrapesAndValues type. loadTemplateData fills a label, a table and a parcels spinner from the
 * intent extras, populateParcels fills the spinner using a Location, and savePhoto attaches a
 * photo to an item position. The fields-relation map, the saved-grapes list and its index are
 * state the view can read.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.obrilin.inspect.Presenters.Implementations.TrackingInspectionPresenterImpl;

public interface ITrackingInspectionPresenter {
    void loadTemplateData(TextView inspectionLabel, TableLayout table, Spinner spinnerParcels, Bundle extras);
    void setEventService();
    void onClick(View v);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    void savePhoto(String path, int pos, boolean fromGallery);
    void populateParcels(Spinner parcelsSpinner, Location location );
    HashMap<Integer, Long> getFieldsRelation();
    ArrayList<TrackingInspectionPresenterImpl.GrapesAndValues> getSavedGrapes();
    /**
     * The saved-grapes list and its index have separate getter and setter pairs, so a caller that
     * replaces the list must set the index too.
     */
    void setSavedGrapes(ArrayList<TrackingInspectionPresenterImpl.GrapesAndValues> savedGrapes);
    int getIndexSavedGrapes();
    void setIndexSavedGrapes(int index);
}
