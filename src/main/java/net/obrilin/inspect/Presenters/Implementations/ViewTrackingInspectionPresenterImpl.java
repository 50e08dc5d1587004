/*
 * Shows one saved tracking inspection read-only. loadTemplateData reads the inspection, its
 * template, an optional parcel and up to three photo thumbnails. It then builds one read-only row
 * per supported template field and loads every grape, with its values, into memory. The grapes are
 * shown one at a time: onClick steps through them with nextGrape and previousGrape, which refill
 * the activity's form and move the map marker, or opens a photo in an external viewer.
 * loadTemplateData must run before onClick, because the photo paths and the grape list both come
 * from it.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapeValueDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateFieldDataSource;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;
import net.obrilin.inspect.Model.Materialization.TrackingTemplateField;
import net.obrilin.inspect.Presenters.Interfaces.IViewTrackingInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.ViewTrackingInspectionActivity;

public class ViewTrackingInspectionPresenterImpl implements IViewTrackingInspectionPresenter {

    private ViewTrackingInspectionActivity viewTrackingInspectionActivity;

    private TrackingInspectionDataSource trackingInspectionDataSource;
    private TrackingTemplateDataSource trackingTemplateDataSource;
    private TrackingInspectionGrapesDataSource trackingInspectionGrapesDataSource;
    private TrackingInspectionGrapeValueDataSource trackingInspectionGrapeValueDataSource;
    private TrackingTemplateFieldDataSource trackingTemplateFieldDataSource;
    private ParcelsDataSource parcelsDataSource;
    private TrackingInspection currentInspection;
    private TrackingTemplate currentTemplate;
    public long tempId = System.currentTimeMillis();
    /**
     * Maps each id from generateViewId to the databaseId of the template field whose value view
     * got that id. populateFields adds one entry per supported field, and getFieldsRelation
     * returns this live map rather than a copy.
     */
    private HashMap<Integer,Long> fieldsRelation = new HashMap<>();

    /**
     * Filled by loadTemplateData in cursor order and never cleared within this presenter.
     * indexSavedGrapes is the zero-based position of the grape on screen, and nextGrape and
     * previousGrape keep it within 0..size-1.
     */
    ArrayList<GrapesAndValues> savedGrapes = new ArrayList<>();
    int indexSavedGrapes = 0;

    /**
     * extractThumbnail scales and centre-crops every photo to 128x128 pixels.
     */
    final int THUMBSIZE = 128;

    /**
     * The data sources are fetched right away; if initDB fails, the exception is only printed and
     * the fields stay null, so the first load would throw.
     */
    public ViewTrackingInspectionPresenterImpl(ViewTrackingInspectionActivity viewTrackingInspectionActivity) {

        this.viewTrackingInspectionActivity = viewTrackingInspectionActivity;
        initDB();
    }

    private void initDB() {

        try {
            trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(viewTrackingInspectionActivity);
            trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(viewTrackingInspectionActivity);
            trackingInspectionGrapesDataSource = DatabaseSingleton.getTrackingInspectionGrapesDataSource(viewTrackingInspectionActivity);
            trackingInspectionGrapeValueDataSource = DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(viewTrackingInspectionActivity);
            trackingTemplateFieldDataSource = DatabaseSingleton.getTrackingTemplateFieldDataSource(viewTrackingInspectionActivity);
            parcelsDataSource = DatabaseSingleton.getParcelsDataSource(viewTrackingInspectionActivity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void loadTemplateData(TextView tvTemplateName, TableLayout templateTableLayout, long inspection_id) {

        currentInspection = trackingInspectionDataSource.getTrackingInspection(inspection_id);
        // The template is found through the inspection's tracking_template_id, so the inspection
        // must load first.
        currentTemplate = trackingTemplateDataSource.getTrackingTemplateFromDatabaseId(currentInspection.tracking_template_id);

        Parcel currentParcel;
        // A parcel_id of 0 means no parcel, and the parcel label keeps its layout text.
        if(currentInspection.parcel_id != 0) {
            currentParcel = parcelsDataSource.getParcelFromDatabaseId(currentInspection.parcel_id);
            viewTrackingInspectionActivity.getTvParcel().setText(currentParcel.name);
        }
        viewTrackingInspectionActivity.setTitle(currentInspection.name);
        viewTrackingInspectionActivity.setTrackingName(currentInspection.name);
        tvTemplateName.setText(currentTemplate.name);

        // This must follow the template lookup, since populateFields reads
        // currentTemplate.databaseId.
        populateFields(templateTableLayout);

        // Each photo slot is skipped when its path is null or empty. Otherwise the file under the
        // photos directory is decoded at full size and thumbnailed. The same path then goes to
        // Functions.fixRotationData with the thumbnail, and its result is what gets displayed.
        if (currentInspection.photo_path_1 != null && !currentInspection.photo_path_1.isEmpty()) {
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_1), THUMBSIZE, THUMBSIZE);
            ThumbImage = Functions.fixRotationData(Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_1, ThumbImage);
            viewTrackingInspectionActivity.getIvPhoto1().setImageBitmap(ThumbImage);
        }
        if (currentInspection.photo_path_2 != null && !currentInspection.photo_path_2.isEmpty()) {
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_2), THUMBSIZE, THUMBSIZE);
            ThumbImage = Functions.fixRotationData(Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_2, ThumbImage);
            viewTrackingInspectionActivity.getIvPhoto2().setImageBitmap(ThumbImage);
        }
        if (currentInspection.photo_path_3 != null && !currentInspection.photo_path_3.isEmpty()) {
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_3), THUMBSIZE, THUMBSIZE);
            ThumbImage = Functions.fixRotationData(Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_3, ThumbImage);
            viewTrackingInspectionActivity.getIvPhoto3().setImageBitmap(ThumbImage);
        }

        // Each grape carries its own values cursor. Grape values are read one query per grape. Each
        // values cursor is closed once read.
        Cursor inspectionGrapesCursor = trackingInspectionGrapesDataSource.getAllTrackingInspectionGrapesFromInspection(currentInspection.id);
        if (inspectionGrapesCursor != null && inspectionGrapesCursor.moveToFirst()) {
            do {
                GrapesAndValues aux = new GrapesAndValues();
                aux.grape = trackingInspectionGrapesDataSource.cursorToTrackingInspectionGrape(inspectionGrapesCursor);
                Cursor grapeValuesCursor = trackingInspectionGrapeValueDataSource.getAllTrackingInspectionGrapeFiedValuesFromGrape(aux.grape.id);
                if (grapeValuesCursor != null && grapeValuesCursor.moveToFirst()) {
                    do {
                        aux.addValue(trackingInspectionGrapeValueDataSource.cursorToTrackingInspectionGrapeValue(grapeValuesCursor));
                    } while (grapeValuesCursor.moveToNext());
                }
                if (grapeValuesCursor != null) {
                    grapeValuesCursor.close();
                }
                savedGrapes.add(aux);
            } while (inspectionGrapesCursor.moveToNext());
        }
        if (inspectionGrapesCursor != null) {
            inspectionGrapesCursor.close();
        }
        // With no grapes nothing is shown, and both navigation methods do nothing because their
        // bounds checks fail.
        if(savedGrapes.size()>0){

            GrapesAndValues grapesAndValues = savedGrapes.get(0);
            indexSavedGrapes = 0;

            // gps_x is used as latitude and gps_y as longitude, for example "41.2" and "1.5" give
            // LatLng(41.2, 1.5). Text that does not parse throws NumberFormatException.
            LatLng position = new LatLng(Double.parseDouble(grapesAndValues.grape.gps_x), Double.parseDouble(grapesAndValues.grape.gps_y));
            viewTrackingInspectionActivity.getMap().addMarker(new MarkerOptions()
                    .position(position));
            // Only this first load moves the camera; later navigation moves the marker but leaves
            // the camera where it is.
            viewTrackingInspectionActivity.getMap().moveCamera(CameraUpdateFactory.newLatLng(position));

            viewTrackingInspectionActivity.fillData(grapesAndValues.grape,grapesAndValues.grapeValues);
            // The counter shown is one-based, so the grape at index 0 displays as "1".
            viewTrackingInspectionActivity.setCurrentGrape("1");
            viewTrackingInspectionActivity.setNumGrapes(savedGrapes.size());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPhoto1:
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_1), "image/*");
                viewTrackingInspectionActivity.startActivity(intent1);
                break;
            case R.id.ivPhoto2:
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_2), "image/*");
                viewTrackingInspectionActivity.startActivity(intent2);
                break;
            case R.id.ivPhoto3:
                Intent intent3 = new Intent();
                intent3.setAction(Intent.ACTION_VIEW);
                intent3.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(viewTrackingInspectionActivity) + "/" + currentInspection.photo_path_3), "image/*");
                viewTrackingInspectionActivity.startActivity(intent3);
                break;
            case R.id.ibNext:
                nextGrape();
                break;
            case R.id.ibPrevious:
                previousGrape();
                break;
        }
    }

    private void nextGrape() {
        // This stops at the last grape. With 3 grapes at index 2, the check is 3 < 3, which is
        // false, so nothing changes.
        if(indexSavedGrapes+1 < savedGrapes.size()) {
            // The form is cleared before refilling so values from the previous grape do not
            // remain.
            viewTrackingInspectionActivity.clearData();
            GrapesAndValues grapesAndValues = savedGrapes.get(++indexSavedGrapes);
            viewTrackingInspectionActivity.fillData(grapesAndValues.grape,grapesAndValues.grapeValues);
            viewTrackingInspectionActivity.setCurrentGrape(String.valueOf(indexSavedGrapes+1));

            // Removing all annotations first leaves exactly one marker, on the grape now shown.
            viewTrackingInspectionActivity.getMap().removeAnnotations();
            viewTrackingInspectionActivity.getMap().addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(grapesAndValues.grape.gps_x), Double.parseDouble(grapesAndValues.grape.gps_y))));
        }
    }

    private void previousGrape() {
        // The index only goes down from 1 or more. From index 1 it becomes 0 and the counter shows
        // "1".
        if(savedGrapes.size()>0 && indexSavedGrapes>0) {
            viewTrackingInspectionActivity.clearData();
            GrapesAndValues grapesAndValues = savedGrapes.get(--indexSavedGrapes);
            viewTrackingInspectionActivity.fillData(grapesAndValues.grape,grapesAndValues.grapeValues);
            viewTrackingInspectionActivity.setCurrentGrape(String.valueOf(indexSavedGrapes+1));

            viewTrackingInspectionActivity.getMap().removeAnnotations();
            viewTrackingInspectionActivity.getMap().addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(grapesAndValues.grape.gps_x), Double.parseDouble(grapesAndValues.grape.gps_y))));

        }
    }

    /**
     * Adds one row to tableLayout for each template field, in cursor order. Each supported type
     * inflates its own read-only layout without attaching it, then it is added explicitly. The
     * value view's id is replaced with a generated id and tagged with the field's databaseId, so
     * it can be found through fieldsRelation.
     */
    private void populateFields(TableLayout tableLayout) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewTrackingInspectionActivity);
        TrackingTemplateField currentTemplateField;

        Cursor templateFieldsCursor = trackingTemplateFieldDataSource.getAllInspectionsTemplateFieldsFromTemplate(currentTemplate.databaseId);
        if (templateFieldsCursor != null && templateFieldsCursor.moveToFirst()) {
            do {
                currentTemplateField = trackingTemplateFieldDataSource.cursorToTrackingTemplateField(templateFieldsCursor);
                TextView tvNameField = null;
                View newTemplateField = null;
                // The id is taken before the type is checked, so a skipped field still uses one
                // id.
                int viewId = generateViewId();
                // Only "int", "select" and "float" are handled. Any other type is skipped.
                switch (currentTemplateField.type) {
                    case "int":
                        newTemplateField = layoutInflater.inflate(R.layout.tracking_field_row_readonly, tableLayout, false);

                        tvNameField = (TextView) newTemplateField.findViewById(R.id.tvNameField);

                        TextView tvNum = (TextView) newTemplateField.findViewById(R.id.tvNum);
                        tvNum.setId(viewId);
                        tvNum.setTag(currentTemplateField.databaseId);
                        break;

                    case "select":
                        newTemplateField = layoutInflater.inflate(R.layout.tracking_field_row_select_readonly, tableLayout, false);
                        tvNameField = (TextView) newTemplateField.findViewById(R.id.tvNameField);

                        Spinner spField = (Spinner) newTemplateField.findViewById(R.id.spField);
                        spField.setId(viewId);
                        spField.setTag(currentTemplateField.databaseId);
                        break;
                    case "float":
                        newTemplateField = layoutInflater.inflate(R.layout.tracking_field_row_et_readonly, tableLayout, false);
                        tvNameField = (TextView) newTemplateField.findViewById(R.id.tvNameField);

                        TextView tvNumFloat = (TextView) newTemplateField.findViewById(R.id.tvNumFloat);
                        tvNumFloat.setId(viewId);
                        tvNumFloat.setTag(currentTemplateField.databaseId);
                        break;
                    default:
                        // Inside the do-while, continue jumps to the moveToNext condition, so an
                        // unsupported field gets no row and no fieldsRelation entry.
                        continue;
                }
                fieldsRelation.put(viewId,currentTemplateField.databaseId);

                tvNameField.setText(currentTemplateField.name);
                tableLayout.addView(newTemplateField);
            } while (templateFieldsCursor.moveToNext());

        }
        if (templateFieldsCursor != null) {
            templateFieldsCursor.close();
        }
    }

    /**
     * Pairs one grape with its values, in the order the values query returned them.
     */
    class GrapesAndValues{
        TrackingInspectionGrape grape;
        ArrayList<TrackingInspectionGrapeValue> grapeValues = new ArrayList<>();
        public void addValue(TrackingInspectionGrapeValue value){
            grapeValues.add(value);
        }
    }

    @Override
    public HashMap<Integer,Long> getFieldsRelation(){
        return fieldsRelation;
    }

    /**
     * The counter is static, so every presenter instance in the process draws ids from one
     * sequence starting at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with compare-and-set, retrying if another
     * thread changed it in between. Ids stay in 1..0x00FFFFFF, which keeps them apart from aapt
     * resource ids, whose top byte is nonzero. For example, at 16777215 (0x00FFFFFF) it returns
     * 16777215 and the counter wraps to 1.
     */
    public int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
