/*
 * Uploads locally stored, not-yet-synced records to a remote server as one background job, using
 * multipart HTTP posts. doInBackground first checks that the server host answers, then runs six
 * stages in a fixed order: inspections, incidence inspections, tracking inspections, trap
 * creation, trap location updates and trap inspections. Each stage walks a cursor of pending rows,
 * builds the child values for each row into DTOs, posts them, and on success stores the
 * server-assigned id and the sync flag back through the matching data source. The first failure
 * anywhere cancels the task and skips every later stage. The static Constants.uploadingInspections
 * flag is raised in the constructor and lowered on every exit from doInBackground.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Bindings.TrackingIncidenceGradeBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TrackingInspectionGrapeBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TrackingTrapInspectionFieldValueBinding;
import net.obrilin.inspect.Model.DTO.Request.InspectionFieldDTO;
import net.obrilin.inspect.Model.DTO.Request.TrackingIncidenceGradeDTO;
import net.obrilin.inspect.Model.DTO.Request.TrackingInspectionGrapeDTO;
import net.obrilin.inspect.Model.DTO.Request.TrackingTrapInspectionFieldValueDTO;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceGradesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapeValueDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionFieldValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTrapTemplatesDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.InspectionsFieldsValues;
import net.obrilin.inspect.Model.Materialization.Others.TrackingInspectionGrapeAndValues;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.MultipartUtility;

/**
 * Runs with no input parameters and no progress values. Its result is true when every stage
 * finished, and null when the host was unreachable or any upload failed; in those cases the task
 * has also cancelled itself, so AsyncTask delivers onCancelled instead of onPostExecute.
 */
public class UploadUnsentContent extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used for the data-source lookups, the API token and client code, the photo folder, the main
     * looper and the error toasts, all on the worker thread.
     */
    Context context;
    /**
     * These data sources stay null until initDB runs at the start of doInBackground, so no upload
     * method may be called before that point.
     */
    InspectionsDataSource inspectionsDataSource;
    InspectionsFieldsValuesDataSource inspectionsFieldsValuesDataSource;
    TrackingTrapInspectionDataSource trackingTrapInspectionDataSource;
    TrackingInspectionDataSource trackingInspectionDataSource;
    TrackingIncidenceInspectionsDataSource trackingIncidenceInspectionsDataSource;
    TrackingTrapDataSource trackingTrapDataSource;
    TrackingTrapTrapTemplatesDataSource trackingTrapTrapTemplatesDataSource;
    TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource;
    TrackingTrapInspectionFieldValuesDataSource trackingTrapInspectionFieldValuesDataSource;
    TrackingInspectionGrapesDataSource trackingInspectionGrapesDataSource;
    TrackingInspectionGrapeValueDataSource trackingInspectionGrapeValueDataSource;
    TrackingIncidenceGradesDataSource trackingIncidenceGradesDataSource;

    /**
     * The shared uploading flag is raised here, when the task is built, not when it starts; only
     * the exit paths of doInBackground and the single-item upload methods lower it again.
     */
    public UploadUnsentContent(Context context){
        this.context = context;
        Constants.uploadingInspections = true;
    }

    /**
     * Fetches each data source from DatabaseSingleton with the stored context. It runs on the
     * background thread as the first step of doInBackground, so any database setup done by these
     * getters happens off the main thread.
     */
    private void initDB(){
        inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(context);
        inspectionsFieldsValuesDataSource = DatabaseSingleton.getInspectionsFieldsValuesDataSource(context);
        trackingTrapInspectionDataSource = DatabaseSingleton.getTrackingTrapInspectionDataSource(context);
        trackingTrapInspectionFieldValuesDataSource = DatabaseSingleton.getTrackingTrapInspectionFieldValuesDataSource(context);
        trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(context);
        trackingInspectionGrapesDataSource = DatabaseSingleton.getTrackingInspectionGrapesDataSource(context);
        trackingInspectionGrapeValueDataSource = DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(context);
        trackingIncidenceInspectionsDataSource = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(context);
        trackingIncidenceGradesDataSource = DatabaseSingleton.getTrackingIncidenceGradesDataSource(context);
        trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(context);
        trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(context);
        trackingTrapTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(context);
    }

    /**
     * Runs the whole upload on the worker thread and gives each stage a veto: a stage that returns
     * false stops the chain at once. Failing stages have already lowered the uploading flag and
     * cancelled the task, so those early returns do nothing more than hand back null.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            initDB();

            // Gives up before touching any data when the host does not answer within the
            // reachability timeout, leaving every pending row untouched for a later run.
            if(!mobileIsOnline()){
                Constants.uploadingInspections = false;
                this.cancel(true);
                return null;
            }

            // Plain inspections go first. If any of them fails, none of the tracking records or
            // traps below are attempted in this run.
            if(!uploadInspections())
                return null;

            if(!uploadTrackingIncidenceInspections())
                return null;

            if(!uploadTrackingInspections())
                return null;

            // Traps created on the device are sent before location updates and trap inspections.
            // createTrap stores the server id and passes it on to the linked trap inspections and
            // trap-template rows, which the later stages depend on.
            if(!createTraps())
                return null;

            // Runs after createTraps, which clears the location-pending flag of each trap it
            // creates, since the creation request already carried that trap's coordinates.
            if(!uploadTrapLocationsUpdated())
                return null;

            // Trap inspections run last, so that any trap they refer to has already been created
            // on the server and given a database id.
            if(!uploadTrackingTrapInspections())
                return null;

        } catch (Exception e) {
            // Any exception not handled inside a stage, such as a cursor or database error in one
            // of the loops, ends up here and is treated like a failed upload.
            Constants.uploadingInspections = false;
            this.cancel(true);
            return null;
        }
        // Only reached when all six stages returned true; a run that found nothing pending also
        // ends here with true.
        Constants.uploadingInspections = false;
        return true;
    }

    /**
     * Sends a location update for each trap returned by getPendingLocationUpdate. It returns true
     * when the cursor is null or empty, and false at the first trap whose update fails, closing
     * the cursor on every path.
     */
    private boolean uploadTrapLocationsUpdated() {
        Cursor unsyncTraps = trackingTrapDataSource.getPendingLocationUpdate();
        TrackingTrap currentTrap;
        // A null cursor skips the loop entirely. A non-null but empty one fails moveToFirst and is
        // closed in the else branch.
        if (unsyncTraps != null && unsyncTraps.moveToFirst()) {
            do{
                currentTrap = trackingTrapDataSource.cursorToTrackingTrap(unsyncTraps);
                // The cursor is closed before returning, because the early return skips the close
                // after the loop.
                if(!uploadTrapLocationUpdated(currentTrap)) {
                    unsyncTraps.close();
                    this.cancel(true);
                    return false;
                }
            } while (unsyncTraps.moveToNext());
            unsyncTraps.close();
        } else if (unsyncTraps != null) {
            unsyncTraps.close();
        }
        return true;
    }

    /**
     * Posts the trap's server id and its two coordinates to the change-location URL. A non-empty
     * response body counts as success and clears sync_location_pending; an IOException, a null
     * response, an empty body or any other exception counts as failure.
     */
    private boolean uploadTrapLocationUpdated(TrackingTrap trackingTrap) {
        try {
            String requestURL = Constants.changeTrapLocationUrl;
            String charset = "UTF-8";

            MultipartUtility multipart = new MultipartUtility(requestURL, charset,
                    Functions.getApiToken(context),Functions.getClientCode(context));

            // The server id (databaseId) is sent rather than the local id. For a trap made on the
            // device, that id only exists once createTrap has run.
            multipart.addFormField("trap_id", String.valueOf(trackingTrap.databaseId));
            multipart.addFormField("gps_x", trackingTrap.gps_x);
            multipart.addFormField("gps_y", trackingTrap.gps_y);

            List<String> response;
            try {
                // finish sends the request and returns the response as lines. An IOException here
                // is handled on the spot, with the same cleanup as the outer catch.
                response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }

            final StringBuilder sbResponse = new StringBuilder();

            // The response lines are joined with no separator, so the lines "o" and "k" become
            // "ok". Only whether the joined text is empty is checked here; its content is not
            // parsed.
            if (response != null) {
                for(String s: response) {
                    sbResponse.append(s);
                }
                // An empty body is treated as a server-side failure. The toast shows the fixed
                // message followed by that empty text.
                if(sbResponse.toString().equals(""))
                {
                    // Toast must be shown from a thread with a Looper, and this code runs on the
                    // AsyncTask worker thread. So the toast is posted to the main looper, and
                    // sbResponse is final so the anonymous Runnable can capture it.
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "S'ha produit un error al actualitzar el punt de control: " + sbResponse.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    this.cancel(true);
                    Constants.uploadingInspections = false;
                    return false;
                }
                else {
                    // The flag is cleared on the in-memory trap and then saved, so a later run
                    // will not select this trap for a location update again, assuming the pending
                    // query filters on this flag.
                    trackingTrap.sync_location_pending = false;
                    trackingTrapDataSource.updateTrackingTrap(trackingTrap);
                }
            }
            else {
                // A null response list counts as a failure, handled the same way as an IOException
                // from finish.
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }
        } catch (Exception e) {
            // Any other exception, for example from MultipartUtility or from saving the trap,
            // cancels the task and lowers the uploading flag.
            e.printStackTrace();
            this.cancel(true);
            Constants.uploadingInspections = false;
            return false;
        }

        return true;
    }

    /**
     * Walks the traps returned by getPendingCreate and creates each one on the server. It follows
     * the same cursor pattern as uploadTrapLocationsUpdated: true when nothing is pending, false
     * at the first failure, and the cursor closed on every path.
     */
    private boolean createTraps() {
        Cursor unsyncTraps = trackingTrapDataSource.getPendingCreate();
        TrackingTrap currentTrap;
        if (unsyncTraps != null && unsyncTraps.moveToFirst()) {
            do{
                currentTrap = trackingTrapDataSource.cursorToTrackingTrap(unsyncTraps);
                if(!createTrap(currentTrap)) {
                    unsyncTraps.close();
                    this.cancel(true);
                    return false;
                }
            } while (unsyncTraps.moveToNext());
            unsyncTraps.close();
        } else if (unsyncTraps != null) {
            unsyncTraps.close();
        }
        return true;
    }

    /**
     * Sends a new trap together with the ids of its templates. It reads the server response as the
     * new trap's database id, stores it, and copies it into the trap-inspection and trap-template
     * link rows that refer to the trap by its local id.
     */
    private boolean createTrap(TrackingTrap trackingTrap) {
        try {

            // Find template IDs
            List<TrackingTrapTemplate> templates;
            // A databaseId of 0 means the trap has no server id yet, so its templates are looked
            // up by the local id instead. Otherwise the server id is used.
            if(trackingTrap.databaseId == 0) {
                templates = trackingTrapTemplatesDataSource.getAllFromTrapInternalId(trackingTrap.id);
            } else {
                templates = trackingTrapTemplatesDataSource.getAllFromTrapDatabaseId(trackingTrap.databaseId);
            }
            // Holds the templates' server ids as strings. With templates whose databaseId values
            // are 4 and 9, the templates field sent below is "4,9"; with no templates it is an
            // empty string.
            List<String> lista = new ArrayList<>();
            for (TrackingTrapTemplate tt: templates) {
                lista.add(String.valueOf(tt.databaseId));
            }


            String requestURL = Constants.createTrapLocationUrl;
            String charset = "UTF-8";

            MultipartUtility multipart = new MultipartUtility(requestURL, charset,
                    Functions.getApiToken(context),Functions.getClientCode(context));

            // String fields are passed as they are. Numbers and dates go through String.valueOf,
            // so a null end_date object would be sent as the text "null".
            multipart.addFormField("name", trackingTrap.name);
            multipart.addFormField("emails", trackingTrap.emails);
            multipart.addFormField("tracking_trap_category_id", String.valueOf(trackingTrap.tracking_trap_category_id));
            multipart.addFormField("gps_x", trackingTrap.gps_x);
            multipart.addFormField("gps_y", trackingTrap.gps_y);
            multipart.addFormField("created_date", String.valueOf(trackingTrap.created_date));
            multipart.addFormField("end_date", String.valueOf(trackingTrap.end_date));
            multipart.addFormField("parcel_id", String.valueOf(trackingTrap.parcel_id));
            // TextUtils.join places commas only between items, so one template id gives just that
            // id, with no trailing comma.
            multipart.addFormField("templates", TextUtils.join(",", lista));


            List<String> response;
            try {
                response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }

            final StringBuilder sbResponse = new StringBuilder();

            if (response != null) {
                for(String s: response) {
                    sbResponse.append(s);
                }
                // An empty body means no id was returned, so the trap stays pending and the whole
                // task stops here.
                if(sbResponse.toString().equals(""))
                {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "S'ha produit un error al crear el punt de control: " + sbResponse.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    this.cancel(true);
                    Constants.uploadingInspections = false;
                    return false;
                }
                else {
                    // The response must be a plain integer. A body of "57" gives databaseId 57,
                    // while any non-numeric text makes parseLong throw, and the outer catch turns
                    // that into a failure.
                    trackingTrap.databaseId = Long.parseLong(sbResponse.toString());
                    trackingTrap.sync_create_pending = false;
                    // Location is cleared along with create, because the creation request already
                    // carried gps_x and gps_y. This keeps uploadTrapLocationsUpdated from sending
                    // the same position again right after.
                    trackingTrap.sync_location_pending = false;
                    trackingTrapDataSource.updateTrackingTrap(trackingTrap);

                    // Rows that were linked to this trap while it only had a local id are given
                    // the new server id. uploadTrackingTrapInspections, which runs after all traps
                    // are created, depends on this step.
                    trackingTrapInspectionDataSource.updateTrackingTrapDatabaseId(trackingTrap.id, trackingTrap.databaseId);
                    trackingTrapTrapTemplatesDataSource.updateTrackingTrapDatabaseId(trackingTrap.id, trackingTrap.databaseId);
                }
            }
            else {
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancel(true);
            Constants.uploadingInspections = false;
            return false;
        }

        return true;
    }

    /**
     * Uploads each pending inspection along with its field values. After every successful upload
     * it closes the cursor and queries again, so the next moveToNext starts on the first row of a
     * fresh result.
     */
    private boolean uploadInspections() {
        Cursor unsyncInspections = inspectionsDataSource.getUnsyncInspections();
        Inspections currentInspection;
        if (unsyncInspections != null && unsyncInspections.moveToFirst()) {
            do{
                currentInspection = inspectionsDataSource.cursorToInspection(unsyncInspections);

                // Field values are keyed by the local inspection id, since a pending inspection
                // has no server id yet.
                Cursor inspectionFieldsValues = inspectionsFieldsValuesDataSource.getAllInspectionsFieldsValuesFromInspection(currentInspection.id);
                InspectionsFieldsValues currentInspectionFieldValue;

                ArrayList<InspectionFieldDTO> inspectionFieldDTOs = new ArrayList<>();
                // An inspection with no field values is not uploaded in this run. Only its values
                // cursor is closed, and the loop moves on to the next pending row.
                if (inspectionFieldsValues != null && inspectionFieldsValues.moveToFirst()) {
                    do{
                        currentInspectionFieldValue = inspectionsFieldsValuesDataSource.cursorToInspectionsFieldsValue(inspectionFieldsValues);

                        InspectionFieldDTO inspectionFieldDTO = new InspectionFieldDTO(currentInspectionFieldValue.inspection_template_field_id, currentInspectionFieldValue.value);
                        inspectionFieldDTOs.add(inspectionFieldDTO);
                    } while (inspectionFieldsValues.moveToNext());
                    inspectionFieldsValues.close();
                    // On failure, the outer cursor is closed here, because the loop's own close is
                    // skipped by the return.
                    if(!uploadInspection(currentInspection, inspectionFieldDTOs)) {
                        unsyncInspections.close();
                        this.cancel(true);
                        return false;
                    }
                    // The cursor is replaced by a fresh query, which sits before its first row, so
                    // the loop's moveToNext lands on its first row. With pending A, B and C where
                    // B has no values: after A is sent the query returns B and C and the loop
                    // lands on B. B is skipped, so the loop reaches C, and after C is sent the
                    // query returns only B, which is skipped again, and the loop ends. This holds
                    // if the query leaves out rows already marked sync.
                    unsyncInspections.close();
                    unsyncInspections = inspectionsDataSource.getUnsyncInspections();
                } else if (inspectionFieldsValues != null) {
                    inspectionFieldsValues.close();
                }
            } while (unsyncInspections.moveToNext());
            unsyncInspections.close();
        } else if (unsyncInspections != null) {
            unsyncInspections.close();
        }
        return true;
    }

    /**
     * Posts one inspection with its fields as JSON and up to three photos. A non-empty numeric
     * response becomes the inspection's databaseId, and the row is saved with sync set to true.
     */
    private boolean uploadInspection(final Inspections currentInspection, ArrayList<InspectionFieldDTO> inspectionFieldDTOs) {
        try {
            String requestURL = Constants.newInspectionUrl;
            String charset = "UTF-8";
            File uploadFile1 = null;
            // Each photo slot is attached only when its name is set and the file exists in the
            // photos folder. A missing file is dropped silently, and the inspection is still sent
            // without it.
            if (currentInspection.photo_path_1 != null) {
                uploadFile1 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_1);
                if (!uploadFile1.exists()) {
                    uploadFile1 = null;
                }
            }
            File uploadFile2 = null;
            if (currentInspection.photo_path_2 != null) {
                uploadFile2 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_2);
                if (!uploadFile2.exists()) {
                    uploadFile2 = null;
                }
            }
            File uploadFile3 = null;
            if (currentInspection.photo_path_3 != null) {
                uploadFile3 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_3);
                if (!uploadFile3.exists()) {
                    uploadFile3 = null;
                }
            }

            MultipartUtility multipart = new MultipartUtility(requestURL, charset,
                    Functions.getApiToken(context),Functions.getClientCode(context));

            // Numbers and coordinates go through String.valueOf. Both the x/y pair and the
            // x_gps/y_gps pair are sent as separate fields.
            multipart.addFormField("name", currentInspection.name);
            multipart.addFormField("inspection_template_id", String.valueOf(currentInspection.inspection_template_id));
            multipart.addFormField("parcel_id", String.valueOf(currentInspection.parcel_id));
            multipart.addFormField("technician_id", String.valueOf(currentInspection.technician_id));
            multipart.addFormField("x", String.valueOf(currentInspection.x));
            multipart.addFormField("y", String.valueOf(currentInspection.y));
            multipart.addFormField("x_gps", String.valueOf(currentInspection.x_gps));
            multipart.addFormField("y_gps", String.valueOf(currentInspection.y_gps));
            multipart.addFormField("datetime", String.valueOf(currentInspection.datetime));

            // Gson turns the DTO list into a JSON array, which is sent as the value of a single
            // text field rather than as separate form fields.
            String json = new Gson().toJson(inspectionFieldDTOs);
            multipart.addFormField("fields_values", json);
            // The booleans are sent as 1 or 0, not as true or false.
            multipart.addFormField("notify", String.valueOf(currentInspection.notified ? 1: 0));
            multipart.addFormField("owner_visible", String.valueOf(currentInspection.owner_visible ? 1: 0));

            // File parts are added after all text fields, only for the slots that survived the
            // existence checks above.
            if (uploadFile1 != null) {
                multipart.addFilePart("photo_img_path_1", uploadFile1);
            }
            if (uploadFile2 != null) {
                multipart.addFilePart("photo_img_path_2", uploadFile2);
            }
            if (uploadFile3 != null) {
                multipart.addFilePart("photo_img_path_3", uploadFile3);
            }

            List<String> response;
            try {
                response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }

            final StringBuilder sbResponse = new StringBuilder();

            if (response != null) {
                for(String s: response) {
                    sbResponse.append(s);
                }
                // An empty body counts as a failed upload. The inspection name is put into the
                // toast so the user can tell which record failed.
                if(sbResponse.toString().equals(""))
                {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "S'ha produit un error al pujar la inspeccio: " + currentInspection.name + " : " + sbResponse.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    this.cancel(true);
                    Constants.uploadingInspections = false;
                    return false;
                }
                else {
                    // Marking sync and storing the server id happen together in one update. If
                    // Long.valueOf throws on a non-numeric body, neither is saved, and the outer
                    // catch reports a failure.
                    currentInspection.sync = true;
                    currentInspection.databaseId = Long.valueOf(sbResponse.toString());
                    inspectionsDataSource.updateInspection(currentInspection);
                }
            }
            else {
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancel(true);
            Constants.uploadingInspections = false;
            return false;
        }

        return true;
    }

    /**
     * Uploads pending trap inspections with their field values, using the same re-query pattern as
     * uploadInspections. Because it runs after createTraps, the trap ids of inspections on newly
     * created traps have already been updated.
     */
    private boolean uploadTrackingTrapInspections() {
        Cursor unsyncTrackingTrapInspections = trackingTrapInspectionDataSource.getUnsyncTrackingTrapInspections();
        TrackingTrapInspection currentInspection;
        if (unsyncTrackingTrapInspections != null && unsyncTrackingTrapInspections.moveToFirst()) {
            do{
                currentInspection = trackingTrapInspectionDataSource.cursorToTrackingTrapInspection(unsyncTrackingTrapInspections);

                // The values are loaded by the local inspection id. An inspection without any
                // values is skipped, as in uploadInspections.
                Cursor trackingTrapInspectionFiedValues = trackingTrapInspectionFieldValuesDataSource.getAllTrackingTrapInspectionFiedValuesFromInspection(currentInspection.id);

                ArrayList<TrackingTrapInspectionFieldValueDTO> trackingTrapInspectionFieldValueDTOS = new ArrayList<>();
                if (trackingTrapInspectionFiedValues != null && trackingTrapInspectionFiedValues.moveToFirst()) {
                    do{
                        // Each row is read into a model and then turned into its request DTO by
                        // TrackingTrapInspectionFieldValueBinding, before being added to the list
                        // that gets serialized.
                        TrackingTrapInspectionFieldValueDTO trackingTrapInspectionFieldValueDTO = TrackingTrapInspectionFieldValueBinding.modelToDTO(trackingTrapInspectionFieldValuesDataSource.cursorToTrackingTrapInspectionFieldValue(trackingTrapInspectionFiedValues));

                        trackingTrapInspectionFieldValueDTOS.add(trackingTrapInspectionFieldValueDTO);
                    } while (trackingTrapInspectionFiedValues.moveToNext());
                    trackingTrapInspectionFiedValues.close();
                    if(!uploadTrackingTrapInspection(currentInspection, trackingTrapInspectionFieldValueDTOS)) {
                        unsyncTrackingTrapInspections.close();
                        this.cancel(true);
                        return false;
                    }
                    // After a successful upload, the cursor is reopened so that the loop continues
                    // from the first row still pending.
                    unsyncTrackingTrapInspections.close();
                    unsyncTrackingTrapInspections = trackingTrapInspectionDataSource.getUnsyncTrackingTrapInspections();
                } else if (trackingTrapInspectionFiedValues != null) {
                    trackingTrapInspectionFiedValues.close();
                }
            } while (unsyncTrackingTrapInspections.moveToNext());
            unsyncTrackingTrapInspections.close();
        } else if (unsyncTrackingTrapInspections != null) {
            unsyncTrackingTrapInspections.close();
        }
        return true;
    }

    /**
     * Posts one trap inspection, with its observations, template and trap ids, its coordinates,
     * its field values as JSON and up to three photos, and stores the returned server id. The
     * success and failure rules match uploadInspection.
     */
    private boolean uploadTrackingTrapInspection(final TrackingTrapInspection currentInspection, ArrayList<TrackingTrapInspectionFieldValueDTO> trackingTrapInspectionFieldValueDTOS) {
        try {
            String requestURL = Constants.newTrackingTrapInspectionUrl;
            String charset = "UTF-8";
            File uploadFile1 = null;
            if (currentInspection.photo_path_1 != null) {
                uploadFile1 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_1);
                if (!uploadFile1.exists()) {
                    uploadFile1 = null;
                }
            }
            File uploadFile2 = null;
            if (currentInspection.photo_path_2 != null) {
                uploadFile2 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_2);
                if (!uploadFile2.exists()) {
                    uploadFile2 = null;
                }
            }
            File uploadFile3 = null;
            if (currentInspection.photo_path_3 != null) {
                uploadFile3 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_3);
                if (!uploadFile3.exists()) {
                    uploadFile3 = null;
                }
            }

            MultipartUtility multipart = new MultipartUtility(requestURL, charset,
                    Functions.getApiToken(context),Functions.getClientCode(context));

            multipart.addFormField("name", currentInspection.name);
            multipart.addFormField("observations", currentInspection.observations);
            multipart.addFormField("tracking_trap_template_id", String.valueOf(currentInspection.tracking_trap_template_id));
            multipart.addFormField("tracking_trap_id", String.valueOf(currentInspection.tracking_trap_id));
            multipart.addFormField("tracking_trap_id", String.valueOf(currentInspection.tracking_trap_id));
            multipart.addFormField("technician_id", String.valueOf(currentInspection.technician_id));
            // The model's gps_x and gps_y values are sent under the keys x_gps and y_gps.
            multipart.addFormField("x_gps", String.valueOf(currentInspection.gps_x));
            multipart.addFormField("y_gps", String.valueOf(currentInspection.gps_y));
            multipart.addFormField("datetime", String.valueOf(currentInspection.datetime));

            // The field-value DTOs are serialized to JSON and sent as the fields_values text
            // field.
            String json = new Gson().toJson(trackingTrapInspectionFieldValueDTOS);
            multipart.addFormField("fields_values", json);
            multipart.addFormField("notify", String.valueOf(currentInspection.notified ? 1: 0));
            multipart.addFormField("owner_visible", String.valueOf(currentInspection.owner_visible ? 1: 0));

            if (uploadFile1 != null) {
                multipart.addFilePart("photo_img_path_1", uploadFile1);
            }
            if (uploadFile2 != null) {
                multipart.addFilePart("photo_img_path_2", uploadFile2);
            }
            if (uploadFile3 != null) {
                multipart.addFilePart("photo_img_path_3", uploadFile3);
            }

            List<String> response;
            try {
                response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }

            final StringBuilder sbResponse = new StringBuilder();

            if (response != null) {
                for(String s: response) {
                    sbResponse.append(s);
                }
                if(sbResponse.toString().equals(""))
                {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "S'ha produit un error al pujar la tracking trap inspection: " + currentInspection.name + " : " + sbResponse.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    this.cancel(true);
                    Constants.uploadingInspections = false;
                    return false;
                }
                else {
                    // The record is saved with sync true and the numeric id returned by the
                    // server. The sync flag is what takes this row out of the next pending query,
                    // assuming that query filters on it.
                    currentInspection.sync = true;
                    currentInspection.databaseId = Long.valueOf(sbResponse.toString());
                    trackingTrapInspectionDataSource.updateTrackingTrapInspection(currentInspection);
                }
            }
            else {
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancel(true);
            Constants.uploadingInspections = false;
            return false;
        }

        return true;
    }

    /**
     * Uploads pending incidence inspections with their grades. It follows the same loop, skip and
     * re-query pattern as uploadInspections, and stops at the first failed upload.
     */
    private boolean uploadTrackingIncidenceInspections() {
        Cursor unsyncTrackingIncidenceInspections = trackingIncidenceInspectionsDataSource.getUnsyncTrackingIncidenceInspections();
        TrackingIncidenceInspection currentInspection;
        if (unsyncTrackingIncidenceInspections != null && unsyncTrackingIncidenceInspections.moveToFirst()) {
            do{
                currentInspection = trackingIncidenceInspectionsDataSource.cursorToTrackingIncidenceInspection(unsyncTrackingIncidenceInspections);

                // Grades are read by the local inspection id and turned into DTOs through
                // TrackingIncidenceGradeBinding.
                Cursor trackingIncidenceGradesCursor = trackingIncidenceGradesDataSource.getAllTrackingIncidenceGradesFromInspection(currentInspection.id);

                ArrayList<TrackingIncidenceGradeDTO> incidenceGradeDTOS = new ArrayList<>();
                // An incidence inspection with zero grades is skipped and stays pending.
                if (trackingIncidenceGradesCursor != null && trackingIncidenceGradesCursor.moveToFirst()) {
                    do{
                        incidenceGradeDTOS.add(TrackingIncidenceGradeBinding.modelToDTO(trackingIncidenceGradesDataSource.cursorToTrackingIncidenceGrades(trackingIncidenceGradesCursor)));
                    } while (trackingIncidenceGradesCursor.moveToNext());
                    trackingIncidenceGradesCursor.close();
                    if(!uploadTrackingIncidenceInspection(currentInspection, incidenceGradeDTOS)) {
                        unsyncTrackingIncidenceInspections.close();
                        this.cancel(true);
                        return false;
                    }
                    // The cursor is reopened after each success, so the following moveToNext lands
                    // on the first row still unsynced.
                    unsyncTrackingIncidenceInspections.close();
                    unsyncTrackingIncidenceInspections = trackingIncidenceInspectionsDataSource.getUnsyncTrackingIncidenceInspections();
                } else if (trackingIncidenceGradesCursor != null) {
                    trackingIncidenceGradesCursor.close();
                }
            } while (unsyncTrackingIncidenceInspections.moveToNext());
            unsyncTrackingIncidenceInspections.close();
        } else if (unsyncTrackingIncidenceInspections != null) {
            unsyncTrackingIncidenceInspections.close();
        }
        return true;
    }

    /**
     * Posts one incidence inspection with its grades as JSON. Unlike the other inspection uploads
     * it attaches no photos. The returned id and the sync flag are stored the same way.
     */
    private boolean uploadTrackingIncidenceInspection(final TrackingIncidenceInspection currentInspection, ArrayList<TrackingIncidenceGradeDTO> trackingIncidenceGradeDTOS) {
        try {
            String requestURL = Constants.newTrackingIncidenceInspectionUrl;
            String charset = "UTF-8";

            MultipartUtility multipart = new MultipartUtility(requestURL, charset,
                    Functions.getApiToken(context),Functions.getClientCode(context));

            multipart.addFormField("name", currentInspection.name);
            multipart.addFormField("parcel_id", String.valueOf(currentInspection.parcel_id));
            multipart.addFormField("category_id", String.valueOf(currentInspection.category_id));
            multipart.addFormField("technician_id", String.valueOf(currentInspection.technician_id));
            multipart.addFormField("datetime", String.valueOf(currentInspection.datetime));

            // The grade DTOs are serialized as a JSON array under the grades field.
            String json = new Gson().toJson(trackingIncidenceGradeDTOS);
            multipart.addFormField("grades", json);
            multipart.addFormField("notify", String.valueOf(currentInspection.notified ? 1: 0));
            multipart.addFormField("owner_visible", String.valueOf(currentInspection.owner_visible ? 1: 0));

            List<String> response;
            try {
                response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }

            final StringBuilder sbResponse = new StringBuilder();

            if (response != null) {
                for(String s: response) {
                    sbResponse.append(s);
                }
                // An empty body stops the whole task, so any records not yet sent wait for the
                // next run.
                if(sbResponse.toString().equals(""))
                {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "S'ha produit un error al pujar la tracking incidence inspection: " + currentInspection.name + " : " + sbResponse.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    this.cancel(true);
                    Constants.uploadingInspections = false;
                    return false;
                }
                else {
                    // The server id is parsed from the joined response text. For example, the
                    // lines "1" and "04" become "104" and are stored as 104.
                    currentInspection.sync = true;
                    currentInspection.databaseId = Long.valueOf(sbResponse.toString());
                    trackingIncidenceInspectionsDataSource.updateTrackingIncidenceInspection(currentInspection);
                }
            }
            else {
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancel(true);
            Constants.uploadingInspections = false;
            return false;
        }

        return true;
    }

    /**
     * Uploads pending tracking inspections. For each one it builds the list of grapes, and for
     * each grape its values, reading through two levels of nested cursors before a single post per
     * inspection.
     */
    private boolean uploadTrackingInspections() {
        Cursor unsyncTrackingInspections = trackingInspectionDataSource.getUnsyncTrackingInspections();
        TrackingInspection currentInspection;
        if (unsyncTrackingInspections != null && unsyncTrackingInspections.moveToFirst()) {
            do{
                currentInspection = trackingInspectionDataSource.cursorToTrackingInspection(unsyncTrackingInspections);

                // Grapes are read by the local inspection id. An inspection with no grapes is
                // skipped, like the other empty-child cases.
                Cursor trackingInspectionGrapesCursor = trackingInspectionGrapesDataSource.getAllTrackingInspectionGrapesFromInspection(currentInspection.id);
                TrackingInspectionGrape currentGrape;

                ArrayList<TrackingInspectionGrapeDTO> grapeDTOS = new ArrayList<>();
                if (trackingInspectionGrapesCursor != null && trackingInspectionGrapesCursor.moveToFirst()) {
                    do{
                        currentGrape = trackingInspectionGrapesDataSource.cursorToTrackingInspectionGrape(trackingInspectionGrapesCursor);

                        // Values are loaded per grape by the grape's local id. A grape with no
                        // values is still included, with an empty list.
                        Cursor trackingInspectionGrapeFieldValuesCursor = trackingInspectionGrapeValueDataSource.getAllTrackingInspectionGrapeFiedValuesFromGrape(currentGrape.id);
                        ArrayList<TrackingInspectionGrapeValue> currentGrapeFieldValues = new ArrayList<>();
                        if (trackingInspectionGrapeFieldValuesCursor != null && trackingInspectionGrapeFieldValuesCursor.moveToFirst()) {
                            do {
                                currentGrapeFieldValues.add(trackingInspectionGrapeValueDataSource.cursorToTrackingInspectionGrapeValue(trackingInspectionGrapeFieldValuesCursor));
                            } while (trackingInspectionGrapeFieldValuesCursor.moveToNext());
                        }
                        // The values cursor is closed whenever it is non-null, so an empty result
                        // is closed here too, not only one that held rows.
                        if (trackingInspectionGrapeFieldValuesCursor != null) {
                            trackingInspectionGrapeFieldValuesCursor.close();
                        }


                        // Each grape is wrapped with its values and turned into one DTO, so the
                        // JSON sent below nests the values inside each grape.
                        grapeDTOS.add(TrackingInspectionGrapeBinding.modelToDTO(new TrackingInspectionGrapeAndValues(currentGrape, currentGrapeFieldValues)));
                    } while (trackingInspectionGrapesCursor.moveToNext());
                    trackingInspectionGrapesCursor.close();
                    // On failure the outer cursor is closed and the loop ends. The grapes cursor
                    // was already closed just above.
                    if(!uploadTrackingInspection(currentInspection, grapeDTOS)) {
                        unsyncTrackingInspections.close();
                        this.cancel(true);
                        return false;
                    }
                    unsyncTrackingInspections.close();
                    unsyncTrackingInspections = trackingInspectionDataSource.getUnsyncTrackingInspections();
                } else if (trackingInspectionGrapesCursor != null) {
                    trackingInspectionGrapesCursor.close();
                }
            } while (unsyncTrackingInspections.moveToNext());
            unsyncTrackingInspections.close();
        } else if (unsyncTrackingInspections != null) {
            unsyncTrackingInspections.close();
        }
        return true;
    }

    /**
     * Posts one tracking inspection, with its template id, its grapes as JSON and up to three
     * photos. It handles the response like uploadInspection, storing the parsed server id and
     * setting sync to true.
     */
    private boolean uploadTrackingInspection(final TrackingInspection currentInspection, ArrayList<TrackingInspectionGrapeDTO> grapeDTOS) {
        try {
            String requestURL = Constants.newTrackingInspectionUrl;
            String charset = "UTF-8";
            File uploadFile1 = null;
            if (currentInspection.photo_path_1 != null) {
                uploadFile1 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_1);
                if (!uploadFile1.exists()) {
                    uploadFile1 = null;
                }
            }
            File uploadFile2 = null;
            if (currentInspection.photo_path_2 != null) {
                uploadFile2 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_2);
                if (!uploadFile2.exists()) {
                    uploadFile2 = null;
                }
            }
            File uploadFile3 = null;
            if (currentInspection.photo_path_3 != null) {
                uploadFile3 = new File(Functions.getPhotosPath(context) + "/" + currentInspection.photo_path_3);
                if (!uploadFile3.exists()) {
                    uploadFile3 = null;
                }
            }

            MultipartUtility multipart = new MultipartUtility(requestURL, charset,
                    Functions.getApiToken(context),Functions.getClientCode(context));

            multipart.addFormField("name", currentInspection.name);
            multipart.addFormField("parcel_id", String.valueOf(currentInspection.parcel_id));
            multipart.addFormField("technician_id", String.valueOf(currentInspection.technician_id));
            multipart.addFormField("tracking_template_id", String.valueOf(currentInspection.tracking_template_id));
            multipart.addFormField("datetime", String.valueOf(currentInspection.datetime));

            // The grape DTOs, each already holding its values, are serialized into the single
            // grapes field.
            String json = new Gson().toJson(grapeDTOS);
            multipart.addFormField("grapes", json);
            multipart.addFormField("notify", String.valueOf(currentInspection.notified ? 1: 0));
            multipart.addFormField("owner_visible", String.valueOf(currentInspection.owner_visible ? 1: 0));

            if (uploadFile1 != null) {
                multipart.addFilePart("photo_img_path_1", uploadFile1);
            }
            if (uploadFile2 != null) {
                multipart.addFilePart("photo_img_path_2", uploadFile2);
            }
            if (uploadFile3 != null) {
                multipart.addFilePart("photo_img_path_3", uploadFile3);
            }

            List<String> response;
            try {
                response = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }

            final StringBuilder sbResponse = new StringBuilder();

            if (response != null) {
                for(String s: response) {
                    sbResponse.append(s);
                }
                // An empty body counts as a failure, and the toast names the tracking inspection
                // that was being sent.
                if(sbResponse.toString().equals(""))
                {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "S'ha produit un error al pujar la tracking inspection: " + currentInspection.name + " : " + sbResponse.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    this.cancel(true);
                    Constants.uploadingInspections = false;
                    return false;
                }
                else {
                    // The sync flag and the parsed server id are saved together in a single update
                    // call.
                    currentInspection.sync = true;
                    currentInspection.databaseId = Long.valueOf(sbResponse.toString());
                    trackingInspectionDataSource.updateTrackingInspection(currentInspection);
                }
            }
            else {
                this.cancel(true);
                Constants.uploadingInspections = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancel(true);
            Constants.uploadingInspections = false;
            return false;
        }

        return true;
    }

    /**
     * Resolves the configured host name and checks whether it answers within 5000 milliseconds. A
     * failed name lookup is an IOException and gives false, just like a timeout.
     */
    private boolean mobileIsOnline(){
        try {
            // InetAddress.isReachable tries an ICMP echo or a TCP connection to the echo port, so
            // a host that drops those can read as offline even when its web service is up.
            return InetAddress.getByName(Constants.inspectDomain).isReachable(5000);
        } catch (IOException e) {
            return false;
        }
    }
}
