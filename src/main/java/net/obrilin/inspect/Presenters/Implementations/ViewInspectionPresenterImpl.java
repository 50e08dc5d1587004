/*
 * Shows one saved inspection read-only. The constructor takes the data sources, then
 * loadInspectionData loads the inspection, its template and its parcel, pushes names and photo
 * thumbnails into ViewInspectionActivity, and fills the activity's table with one row per template
 * field. The loaded inspection and template are kept in fields, so loadInspectionData must run
 * before onClick or onOptionsItemSelected, which read photo paths and the id from the stored
 * inspection. Photo taps open the full image through an ACTION_VIEW intent, and the map menu item
 * starts MapInspection for this inspection.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;
import net.obrilin.inspect.Model.Materialization.InspectionTemplatesFields;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.InspectionsFieldsValues;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Presenters.Interfaces.IViewInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.MapInspection;
import net.obrilin.inspect.Views.ViewInspectionActivity;

public class ViewInspectionPresenterImpl implements IViewInspectionPresenter{

    private ViewInspectionActivity viewInspectionActivity;

    private InspectionTemplatesDataSource inspectionTemplatesDataSource;
    private InspectionsDataSource inspectionsDataSource;
    private ParcelsDataSource parcelsDataSource;
    private InspectionTemplatesFieldsDataSource inspectionTemplatesFieldsDataSource;
    private InspectionsFieldsValuesDataSource inspectionsFieldsValuesDataSource;

    /**
     * Set by loadInspectionData and read later by populateFields, onClick and
     * onOptionsItemSelected; null until the first load.
     */
    private InspectionTemplates currentInspectionTemplate;
    private Inspections currentInspection;

    /**
     * Maps each generated value-TextView id to the template field's id (AuxField.id); filled in
     * populateFields, entries accumulate across loads and are never removed here.
     */
    private HashMap<Integer,Long> fieldsRelation = new HashMap<>();
    /**
     * Static, so ids keep increasing across every instance of this presenter; starting at 1 makes
     * the first id handed out 1. ViewParcelPresenterImpl keeps its own separate counter.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


    public ViewInspectionPresenterImpl(ViewInspectionActivity activity) {
        viewInspectionActivity = activity;
        initDB();
    }

    /**
     * Uses the activity as context for DatabaseSingleton; if a call throws, the stack trace is
     * printed and that source and any after it stay null.
     */
    private void initDB() {
        try {
            inspectionTemplatesDataSource = DatabaseSingleton.getInspectionTemplatesDataSource(viewInspectionActivity);
            inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(viewInspectionActivity);
            parcelsDataSource = DatabaseSingleton.getParcelsDataSource(viewInspectionActivity);
            inspectionTemplatesFieldsDataSource = DatabaseSingleton.getInspectionTemplatesFieldsDataSource(viewInspectionActivity);
            inspectionsFieldsValuesDataSource = DatabaseSingleton.getInspectionsFieldsValuesDataSource(viewInspectionActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadInspectionData(long inspection_id, long inspection_template_id) {
        // The inspection is looked up by its id, while the template argument is used as a database
        // id; the parcel comes from the inspection's own parcel_id.
        currentInspection = inspectionsDataSource.getInspection(inspection_id);
        currentInspectionTemplate = inspectionTemplatesDataSource.getInspectionTemplateFromDatabaseId(inspection_template_id);
        Parcel parcel = parcelsDataSource.getParcelFromDatabaseId(currentInspection.parcel_id);

        viewInspectionActivity.setInspectionName(currentInspection.name);
        viewInspectionActivity.setInspectionTemplate(currentInspectionTemplate.name);
        // With no matching parcel, the parcel name keeps whatever the activity shows by default.
        if(parcel != null){
            viewInspectionActivity.setParcelName(parcel.name);
        }

        // All three photo slots are handled alike: the stored name is joined to the photos
        // directory, decoded in full, cut to a THUMB_SIZE square, passed through fixRotationData
        // with its path, then handed to the matching setter.
        if(currentInspection.photo_path_1 != null){
            String pic = Functions.getPhotosPath(viewInspectionActivity) + "/" + currentInspection.photo_path_1;
            Bitmap bitmap = BitmapFactory.decodeFile(pic);
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            ThumbImage = Functions.fixRotationData(pic,ThumbImage);
            viewInspectionActivity.setPhoto1(ThumbImage);
        }
        if(currentInspection.photo_path_2 != null){
            String pic = Functions.getPhotosPath(viewInspectionActivity) + "/" + currentInspection.photo_path_2;
            Bitmap bitmap = BitmapFactory.decodeFile(pic);
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            ThumbImage = Functions.fixRotationData(pic,ThumbImage);
            viewInspectionActivity.setPhoto2(ThumbImage);
        }
        if(currentInspection.photo_path_3 != null){
            String pic = Functions.getPhotosPath(viewInspectionActivity) + "/" + currentInspection.photo_path_3;
            Bitmap bitmap = BitmapFactory.decodeFile(pic);
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            ThumbImage = Functions.fixRotationData(pic, ThumbImage);
            viewInspectionActivity.setPhoto3(ThumbImage);
        }

        // setHavePhotos is only ever called with false, and only when all three paths are null; a
        // single photo is enough to skip it.
        if(currentInspection.photo_path_1 == null && currentInspection.photo_path_2 == null && currentInspection.photo_path_3 == null){
            viewInspectionActivity.setHavePhotos(false);
        }

        // Rows are appended to whatever the table already holds, so a second call adds a second
        // set of rows.
        populateFields(viewInspectionActivity.getTblInspectionFields());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.ivPhoto1): {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(viewInspectionActivity) + "/" + currentInspection.photo_path_1), "image/*");
                viewInspectionActivity.startActivity(intent);
                break;
            }
            case (R.id.ivPhoto2): {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(viewInspectionActivity) + "/" + currentInspection.photo_path_2), "image/*");
                viewInspectionActivity.startActivity(intent);
                break;
            }
            case (R.id.ivPhoto3): {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(viewInspectionActivity) + "/" + currentInspection.photo_path_3), "image/*");
                viewInspectionActivity.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Home finishes with the shared-element return transition. The map item passes this
            // inspection's id as the inspection_id extra. false is returned in every case.
            case (android.R.id.home):
                viewInspectionActivity.supportFinishAfterTransition();
                break;
            case (R.id.menu_view_inspection_map):
                Intent intent = new Intent();
                intent.setClass(viewInspectionActivity, MapInspection.class);
                intent.putExtra("inspection_id",currentInspection.id);
                viewInspectionActivity.startActivity(intent);
                break;
        }
        return false;
    }

    private void populateFields(TableLayout tblInspectionFields) {
        LayoutInflater inflater = LayoutInflater.from(viewInspectionActivity);
        // Rows come from the template's fields, so every template field gets a row even when the
        // inspection stored no value for it.
        Cursor inspectionsTemplateFieldsCursor = inspectionTemplatesFieldsDataSource.getAllInspectionsTemplateFieldsFromTemplate(currentInspectionTemplate.id);
        if(inspectionsTemplateFieldsCursor != null) {
            try {
            if (inspectionsTemplateFieldsCursor.moveToFirst()) {
                do {
                    InspectionTemplatesFields AuxField = inspectionTemplatesFieldsDataSource.cursorToInspectionTemplateField(inspectionsTemplateFieldsCursor);
                    // The value is found by the field's databaseId plus the inspection's id; a
                    // null result leaves the value TextView with its layout text.
                    InspectionsFieldsValues auxFieldValue = inspectionsFieldsValuesDataSource.getInspectionsFieldsValueFromTemplateField(AuxField.databaseId, currentInspection.id);
                    // Inflating against the table with attachToRoot false gives the row the
                    // table's layout params without attaching it, so the addView below adds it
                    // exactly once.
                    View inspectionRowView = inflater.inflate(R.layout.inspection_field_row_view, tblInspectionFields, false);

                    TextView tvFieldName = (TextView) inspectionRowView.findViewById(R.id.tvNameField);
                    TextView tvFieldValue = (TextView) inspectionRowView.findViewById(R.id.tvField);
                    // The layout's fixed tvField id is replaced by a unique one so each row's
                    // value view can be told apart; the tag holds the field's databaseId and
                    // fieldsRelation holds its id.
                    int mid = generateViewId();
                    tvFieldValue.setId(mid);
                    tvFieldValue.setTag(AuxField.databaseId);
                    if(auxFieldValue != null) {
                        tvFieldValue.setText(auxFieldValue.value);
                    }
                    fieldsRelation.put(mid,AuxField.id);

                    tvFieldName.setText(AuxField.name);
                    tblInspectionFields.addView(inspectionRowView);

                } while (inspectionsTemplateFieldsCursor.moveToNext());
            }
            } finally {
                // Closed in every case, whether the cursor had rows or not.
                inspectionsTemplateFieldsCursor.close();
            }
        }
    }


    /**
     * Lock-free counter: reads the value, computes the next, and commits it with compareAndSet,
     * retrying if another thread changed it in between. It returns the value read, so the first
     * call gives 1 and leaves 2; at 0x00FFFFFF the next value would pass the limit, so the counter
     * resets to 1 and 0x00FFFFFF is returned.
     */
    public int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
