/*
 * Downloads the client's inspection, parcel, tracking and user-role data from the REST service on
 * a background thread and writes it into the local database, showing a blocking progress dialog in
 * the meantime. onPreExecute opens the dialog. doInBackground reads the token and client code from
 * the default shared preferences and calls ten fetch methods in a fixed order. onPostExecute
 * reports the outcome, asks the presenter to recheck fab permissions, may start an upload of
 * unsent content, and closes the dialog. Each fetch method makes one synchronous Retrofit call
 * and, only on HTTP 200, hands the body to data sources obtained from DatabaseSingleton; the
 * constructor's update flag picks between save and update routines for the three template kinds.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.obrilin.inspect.Classes.InspectionTemplateRow;
import net.obrilin.inspect.Model.DTO.Bindings.ParcelsBinding;
import net.obrilin.inspect.Model.DTO.Bindings.ParcelsFieldsValuesBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TrackingTemplateBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TrackingTemplateFieldBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TrackingTrapTemplateBinding;
import net.obrilin.inspect.Model.DTO.Bindings.TrackingTrapTemplateFieldBinding;
import net.obrilin.inspect.Model.DTO.Response.InspectionDTO;
import net.obrilin.inspect.Model.DTO.Response.InspectionFieldDTO;
import net.obrilin.inspect.Model.DTO.Response.InspectionTemplateDTO;
import net.obrilin.inspect.Model.DTO.Response.InspectionTemplateFieldDTO;
import net.obrilin.inspect.Model.DTO.Response.InspectionsListDTO;
import net.obrilin.inspect.Model.DTO.Response.InspectionsTemplatesListDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelFieldValueDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelsListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingIncidenceCategoryListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateFieldDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapCategoryListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapInspectionDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapInspectionFieldDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapInspectionsListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateFieldDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateListDTO;
import net.obrilin.inspect.Model.DTO.Response.UserRolesDTO;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateFieldDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionFieldValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.UserRolesDataSource;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;
import net.obrilin.inspect.Model.Materialization.InspectionTemplatesFields;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.InspectionsFieldsValues;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspectionFieldValue;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Presenters.Interfaces.IMainMapPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.API.RestClient;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Boolean result is true only when every fetch returned true and none threw; AsyncTask passes
 * it to onPostExecute on the UI thread.
 */
public class GetContentWS extends AsyncTask<Void, Void, Boolean> {

    /**
     * Read only by the three template fetches (inspection, tracking trap and tracking templates),
     * where it picks the update routine over the save routine; parcels, categories, traps,
     * inspections and roles are stored the same way whatever its value.
     */
    private boolean update;
    /**
     * Used on both threads: for the dialog and toasts on the UI thread, and for shared preferences
     * and every DatabaseSingleton lookup on the background thread.
     */
    private Context context;
    /**
     * Called only from onPostExecute, after all downloaded data has been stored.
     */
    private IMainMapPresenter presenter;
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, which ties the dialog's
     * lifetime to the task.
     */
    ProgressDialog dialog;
    Gson gsonObject;
    /**
     * Built once per task instance in the constructor; each new GetContentWS builds its own HTTP
     * client and Retrofit instance.
     */
    Retrofit retrofit;
    RestClient restClient;

    /**
     * The constructor only prepares the HTTP stack; no network or database work happens until the
     * task is executed.
     */
    public GetContentWS(final boolean pUpdate, Context pContext, IMainMapPresenter pPresenter) {
        update = pUpdate;
        context = pContext;
        presenter = pPresenter;
        gsonObject = new GsonBuilder().create();
        // OkHttp applies the read and write timeouts to each wait for socket activity, not to the
        // whole transfer, so a large response may take longer than 45 minutes as long as data
        // keeps arriving; connecting is limited to 2 minutes.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(45, TimeUnit.MINUTES)
                .writeTimeout(45, TimeUnit.MINUTES)
                .build();
        // Relative paths declared in RestClient resolve against Constants.baseUrl, and the Gson
        // converter parses each response body into the matching DTO class.
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gsonObject))
                .build();
        // Every call made through restClient uses execute, which blocks, so these calls must stay
        // on the background thread in doInBackground.
        restClient = retrofit.create(RestClient.class);
    }


    /**
     * Before starting background thread Show Progress Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The last two arguments make the dialog indeterminate and not cancelable, so the back key
        // cannot close it while the download runs.
        dialog = ProgressDialog.show(context, context.getString(R.string.updating_data),
                context.getString(R.string.pleaseWait), true, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // ok starts true and is ANDed with each result; a compound &= always evaluates its right
        // side, so a false from one fetch does not skip the later ones. Example: if getParcels
        // returns false and the other nine return true, all ten still run and the task returns
        // false.
        boolean ok = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The token and client code are read once and passed unchanged to every call, including
        // when the keys are absent and the given default is used.
        String webapiToken = preferences.getString("sp_webapi_token", "");
        String clientCode = preferences.getString("sp_client_code", "");

        // Order matters: getParcels and getTrackingTraps empty their tables before bulk inserting,
        // while saveInspections and saveTrackingTrapInspections add the parcels and traps they
        // find missing, so running those inspection fetches first would have their added rows
        // deleted. Inspection templates are loaded before inspections, and user roles come last.
        try {
            ok &= getInspectionsTemplates(webapiToken, clientCode);
            ok &= getParcels(webapiToken, clientCode);
            ok &= getInspections(webapiToken, clientCode);
            ok &= getTrackingTrapCategories(webapiToken, clientCode);
            ok &= getTrackingIncidenceCategories(webapiToken, clientCode);
            ok &= getTrackingTraps(webapiToken, clientCode);
            ok &= getTrackingTrapTemplates(webapiToken, clientCode);
            ok &= getTrackingTemplates(webapiToken, clientCode);
            ok &= getTrackingTrapInspections(webapiToken, clientCode);
            ok &= getUserRoles(webapiToken, clientCode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return ok;
    }

    /**
     * After completing background task Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(Boolean hasFinished) {
        super.onPostExecute(hasFinished);
        try {
            // hasFinished is unboxed here; it is false both for a failed fetch and for an
            // exception caught in doInBackground.
            if (hasFinished) {
                InspectionTemplatesDataSource dbInspectionTemplates = DatabaseSingleton.getInspectionTemplatesDataSource(context);
                InspectionsDataSource dbInspections = DatabaseSingleton.getInspectionsDataSource(context);
                List<InspectionTemplateRow> inspectionsTemplates = new ArrayList<>();

                // The templates are read back from the database just written, so the counts
                // reflect what was stored rather than the raw response.
                Cursor cursorInspectionsTemplates = dbInspectionTemplates.getAllInspectionsTemplates();
                int inspectionsCount = 0;
                // This walks every template and counts its inspections. Each per-template
                // inspection cursor is closed after counting, and the list that gets built is not passed on
                // from here.
                if (cursorInspectionsTemplates != null && cursorInspectionsTemplates.moveToFirst()) {
                    do {
                        InspectionTemplates inspectionTemplateItem = dbInspectionTemplates.cursorToInspectionTemplate(cursorInspectionsTemplates);
                        // Inspections are looked up by the template's databaseId, the key that
                        // saveInspections fills from the server's inspection_template_id.
                        inspectionsCount = Functions.countAndClose(dbInspections.getInspectionsFromTemplate(inspectionTemplateItem.databaseId));
                        InspectionTemplateRow itemToAdd = new InspectionTemplateRow(inspectionTemplateItem.id, inspectionTemplateItem.databaseId, inspectionTemplateItem.name, inspectionsCount);
                        inspectionsTemplates.add(itemToAdd);
                    } while (cursorInspectionsTemplates.moveToNext());
                }
                // Closed outside the loop so that a cursor whose moveToFirst returned false, as
                // for an empty table, is still released.
                if (cursorInspectionsTemplates != null) {
                    cursorInspectionsTemplates.close();
                }
                // The fab permission check runs after every load. It depends on the user roles
                // that getUserRoles stored.
                presenter.checkFabPermissions();
                // The success toast follows the presenter call, so it only appears once the
                // permission check has returned without throwing.
                Toast.makeText(context, R.string.data_updated_success, Toast.LENGTH_SHORT).show();
            } else {
                // Any failed fetch, including a non-200 status on any resource, shows this parcel
                // download message whichever resource actually failed.
                Toast.makeText(context, R.string.error_download_parcels, Toast.LENGTH_SHORT).show();
            }
            // Checked after both branches, so an upload can start even when the download failed;
            // while Constants.uploadingInspections is true no new upload task is started here.
            if (!Constants.uploadingInspections) {
                UploadUnsentContent upload = new UploadUnsentContent(context);
                // THREAD_POOL_EXECUTOR lets the upload run alongside other AsyncTasks instead of
                // waiting behind them on the default serial executor.
                upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception e){
            // Exceptions here are only printed, which keeps the dismiss below reachable even when
            // the presenter call or a database read throws.
            e.printStackTrace();
        }
        // dismiss the dialog
        dialog.dismiss();
    }

    /**
     * Returns true only for status 200 after the body has been stored; every other status,
     * including other 2xx codes, returns false and leaves the tables as they were. Only
     * IOException is caught here, unlike the other fetch methods, so any runtime exception thrown
     * while storing propagates to doInBackground and ends the whole sequence.
     */
    boolean getInspectionsTemplates(String webapiToken, String clientCode){
        Call<InspectionsTemplatesListDTO> callInspectionsTemplates = restClient.getInspectionsTemplates(webapiToken, clientCode);
        Response<InspectionsTemplatesListDTO> responseInspectionsTemplates;
        try {
            // execute blocks until the response arrives or one of the OkHttp timeouts expires; a
            // timeout surfaces as an IOException and so returns false.
            responseInspectionsTemplates = callInspectionsTemplates.execute();
            if (responseInspectionsTemplates.code() == 200) {
                InspectionsTemplatesListDTO inspectionsTemplates = responseInspectionsTemplates.body();

                // With update true the template tables are emptied and rebuilt; with false the
                // rows are only appended to whatever is already stored.
                if (update) {
                    updateInspectionsTemplates(inspectionsTemplates);
                } else {
                    saveInspectionsTemplates(inspectionsTemplates);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parcels are replaced wholesale whatever the update flag: both the parcel table and the
     * parcel field value table are emptied and refilled from the same response, parcels first. Any
     * exception, including one from the bulk insert, returns false, but tables already emptied
     * stay empty.
     */
    boolean getParcels(String webapiToken, String clientCode){
        Call<ParcelsListDTO> callParcels = restClient.getParcels(webapiToken, clientCode);
        try {
            Response<ParcelsListDTO> response = callParcels.execute();
            if (response.code() == 200) {
                ParcelsListDTO parcelsList;
                parcelsList = response.body();
                ParcelsDataSource parcelsDataSource = DatabaseSingleton.getParcelsDataSource(context);
                ParcelsFieldsValuesDataSource parcelsFieldsValuesDataSource = DatabaseSingleton.getParcelsFieldsValuesDataSource(context);
                parcelsDataSource.deleteAll();
                parcelsDataSource.insertMassive(parcelsList);
                parcelsFieldsValuesDataSource.deleteAll();
                parcelsFieldsValuesDataSource.insertMassive(parcelsList);
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception while saving, such as a NumberFormatException raised in
     * saveTrackingTrapInspections, returns false; rows written before the exception remain in the
     * database.
     */
    boolean getTrackingTrapInspections(String webapiToken, String clientCode){
        Call<TrackingTrapInspectionsListDTO> call = restClient.getTrackingTrapInspections(webapiToken, clientCode);
        Response<TrackingTrapInspectionsListDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                saveTrackingTrapInspections(response.body());
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The body is saved through saveInspections regardless of the update flag, since that routine
     * already inserts new inspections and refreshes known ones.
     */
    boolean getInspections(String webapiToken, String clientCode){
        Call<InspectionsListDTO> callInspections = restClient.getInspections(webapiToken, clientCode);
        Response<InspectionsListDTO> responseInspections;

        try {
            responseInspections = callInspections.execute();
            if (responseInspections.code() == 200) {
                InspectionsListDTO inspections = responseInspections.body();
                saveInspections(inspections);
                return true;
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * No lookup precedes each create, so existing rows are never checked and the templates are
     * simply appended. The object returned by createInspectionTemplate replaces the local item
     * before the inner loop because its id is what each field row is linked to.
     */
    void saveInspectionsTemplates(InspectionsTemplatesListDTO inspectionsTemplatesList){
        InspectionTemplatesDataSource inspectionTemplatesDataSource = DatabaseSingleton.getInspectionTemplatesDataSource(context);
        InspectionTemplatesFieldsDataSource inspectionTemplatesFieldsDataSource = DatabaseSingleton.getInspectionTemplatesFieldsDataSource(context);
        for (InspectionTemplateDTO inspectionTemplate :
                inspectionsTemplatesList.inspections_templates) {
            InspectionTemplates inspectionTemplatesItem = new InspectionTemplates(inspectionTemplate.inspection_template_id,
                    inspectionTemplate.name);
            inspectionTemplatesItem = inspectionTemplatesDataSource.createInspectionTemplate(inspectionTemplatesItem);
            for (InspectionTemplateFieldDTO field :
                    inspectionTemplate.fields) {
                InspectionTemplatesFields inspectionTemplatesFieldsItem = new InspectionTemplatesFields(field.field_id,
                        inspectionTemplatesItem.id, field.name, field.type, field.available_values);
                inspectionTemplatesFieldsDataSource.createInspectionTemplateField(inspectionTemplatesFieldsItem);
            }
        }
    }

    /**
     * Creates one parcel row per DTO and one field value row per custom field, converting both
     * through the binding classes; no existing rows are checked or removed.
     */
    void saveParcels(ParcelsListDTO parcelsList){
        ParcelsDataSource parcelsDataSource = DatabaseSingleton.getParcelsDataSource(context);
        ParcelsFieldsValuesDataSource parcelsFieldsValuesDataSource = DatabaseSingleton.getParcelsFieldsValuesDataSource(context);
        for (ParcelDTO parcelDTO :
                parcelsList.parcels) {
            Parcel parcelItem = ParcelsBinding.DTOtoModel(parcelDTO);
            parcelsDataSource.createParcel(parcelItem);
            for (ParcelFieldValueDTO value :
                    parcelDTO.custom_fields) {
               parcelsFieldsValuesDataSource.createParcelFieldValue(ParcelsFieldsValuesBinding.DTOtoModel(value));
            }
        }
    }

    /**
     * Both tables are emptied first, so the existence check at the loop head can only see
     * templates created earlier in this same loop. Example: a list with ids 4, 7, 4 stores
     * templates 4 and 7, and the second 4 is skipped when the lookup finds the row created for the
     * first.
     */
    void updateInspectionsTemplates(InspectionsTemplatesListDTO inspectionsTemplatesList){
        InspectionTemplatesDataSource inspectionTemplatesDataSource = DatabaseSingleton.getInspectionTemplatesDataSource(context);
        InspectionTemplatesFieldsDataSource inspectionTemplatesFieldsDataSource = DatabaseSingleton.getInspectionTemplatesFieldsDataSource(context);
        inspectionTemplatesDataSource.deleteAll();
        inspectionTemplatesFieldsDataSource.deleteAll();
        for (InspectionTemplateDTO inspectionTemplate :
                inspectionsTemplatesList.inspections_templates) {
            if(inspectionTemplatesDataSource.getInspectionTemplateFromDatabaseId(inspectionTemplate.inspection_template_id) == null) {
                InspectionTemplates inspectionTemplatesItem = new InspectionTemplates(inspectionTemplate.inspection_template_id,
                        inspectionTemplate.name);
                inspectionTemplatesItem = inspectionTemplatesDataSource.createInspectionTemplate(inspectionTemplatesItem);
                for (InspectionTemplateFieldDTO field :
                        inspectionTemplate.fields) {
                    // Fields are linked through the local id of the template row just created, the
                    // same linkage saveInspectionsTemplates uses.
                    InspectionTemplatesFields inspectionTemplatesFieldsItem = new InspectionTemplatesFields(field.field_id,
                            inspectionTemplatesItem.id, field.name, field.type, field.available_values);
                    inspectionTemplatesFieldsDataSource.createInspectionTemplateField(inspectionTemplatesFieldsItem);
                }
            }
        }
    }

    /**
     * Upserts by parcel_id: an existing row is merged with the DTO through the two-argument
     * DTOtoModel and updated, otherwise a new row is created. Parcels absent from the response are
     * left untouched.
     */
    void updateParcels(ParcelsListDTO parcelsList){
        ParcelsDataSource parcelsDataSource = DatabaseSingleton.getParcelsDataSource(context);
        ParcelsFieldsValuesDataSource parcelsFieldsValuesDataSource = DatabaseSingleton.getParcelsFieldsValuesDataSource(context);
        for (ParcelDTO parcelDTO :
                parcelsList.parcels) {
            Parcel parcel = parcelsDataSource.getParcelFromDatabaseId(parcelDTO.parcel_id);
            if(parcel != null){
                Parcel parcelItem = ParcelsBinding.DTOtoModel(parcelDTO, parcel);
                parcelsDataSource.updateParcel(parcelItem);
            }else {
                Parcel parcelItem = ParcelsBinding.DTOtoModel(parcelDTO);
                parcelsDataSource.createParcel(parcelItem);
            }
            // The parcel's field values are deleted and rebuilt from custom_fields, so a value no
            // longer present in the response disappears instead of lingering next to the new ones.
            parcelsFieldsValuesDataSource.deleteAllParcelFieldValuesFromParcel(parcelDTO.parcel_id);
            for (ParcelFieldValueDTO value :
                    parcelDTO.custom_fields) {
                parcelsFieldsValuesDataSource.createParcelFieldValue(ParcelsFieldsValuesBinding.DTOtoModel(value));
            }
        }
    }

    /**
     * Inserts only inspections whose databaseId is not yet stored. For inspections already present
     * only gps_x and gps_y are overwritten, so any other local changes to those rows survive a
     * download.
     */
    void saveTrackingTrapInspections(TrackingTrapInspectionsListDTO inspections){
        TrackingTrapInspectionDataSource trackingTrapInspectionDataSource = DatabaseSingleton.getTrackingTrapInspectionDataSource(context);
        TrackingTrapInspectionFieldValuesDataSource trackingTrapInspectionFieldValuesDataSource = DatabaseSingleton.getTrackingTrapInspectionFieldValuesDataSource(context);
        TrackingTrapDataSource trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(context);
        for (TrackingTrapInspectionDTO item : inspections.inspections){
            TrackingTrapInspection inspectionCurrent = trackingTrapInspectionDataSource.getTrackingTrapInspectionFromDatabaseId(item.databaseId);
            if(inspectionCurrent == null){
                TrackingTrapInspection inspectionsModel = new TrackingTrapInspection();
                // Long.parseLong throws NumberFormatException for a null or non-numeric string,
                // which stops the loop at this item; items processed before it stay stored.
                inspectionsModel.databaseId = Long.parseLong(item.databaseId);
                inspectionsModel.tracking_trap_template_id = item.template.template_id;
                inspectionsModel.technician_id = item.technician.id;
                inspectionsModel.name = item.name;
                inspectionsModel.gps_x = item.gps_x;
                inspectionsModel.gps_y = item.gps_y;
                inspectionsModel.observations = item.observations;
                inspectionsModel.tracking_trap_id = item.trap.id;
                inspectionsModel.datetime = Long.parseLong(item.datetime);
                // Boolean.parseBoolean gives true only for the text true in any letter case, so
                // values such as 1, yes or null all become false.
                inspectionsModel.notified = Boolean.parseBoolean(item.notified);
                inspectionsModel.owner_visible = Boolean.parseBoolean(item.owner_visible);
                inspectionsModel.sync = true;
                // The returned model carries the local id assigned on insert, which links each
                // field value below to this inspection.
                inspectionsModel = trackingTrapInspectionDataSource.createTrackingTrapInspection(inspectionsModel);
                for (TrackingTrapInspectionFieldDTO field : item.fields){
                    TrackingTrapInspectionFieldValue valueModel = new TrackingTrapInspectionFieldValue();
                    valueModel.databaseId = field.id_field_value;
                    valueModel.tracking_trap_inspection_id = inspectionsModel.id;
                    valueModel.tracking_trap_templates_field_id = field.field_id;
                    valueModel.value = field.value;
                    trackingTrapInspectionFieldValuesDataSource.createTrackingTrapInspectionFieldValue(valueModel);
                }
                // A trap id of 0 is treated as no trap, so no trap row is looked up or created for
                // that inspection.
                if(item.trap.id != 0) {
                    TrackingTrap trackingTrapItemFromInspection = trackingTrapDataSource.getTrackingTrapFromDatabaseId(Long.valueOf(item.trap.id));
                    // A missing trap is created from the copy embedded in the inspection, so a
                    // later lookup by this trap id finds a row even when it was not in the trap
                    // list.
                    if (trackingTrapItemFromInspection == null) {
                        TrackingTrap trackingTrapItem = new TrackingTrap();
                        trackingTrapItem.databaseId = Long.valueOf(item.trap.id);
                        trackingTrapItem.name = item.trap.name;
                        trackingTrapItem.tracking_trap_category_id = Long.valueOf(item.trap.tracking_trap_category_id);
                        trackingTrapItem.gps_x = item.trap.gps_x;
                        trackingTrapItem.gps_y = item.trap.gps_y;
                        // A null parcel_id is stored as 0, the same value used elsewhere for an
                        // inspection without a parcel.
                        if (item.trap.parcel_id != null) {
                            trackingTrapItem.parcel_id = Long.parseLong(item.trap.parcel_id);
                        } else {
                            trackingTrapItem.parcel_id = 0;
                        }
                        trackingTrapDataSource.createTrackingTrap(trackingTrapItem);
                    }
                }
            }else {
                // For an inspection already stored, only the position is refreshed from the
                // server; the field values are not touched.
                inspectionCurrent.gps_x = item.gps_x;
                inspectionCurrent.gps_y = item.gps_y;
                trackingTrapInspectionDataSource.updateTrackingTrapInspection(inspectionCurrent);
            }
        }
    }

    /**
     * Same insert-or-refresh pattern as saveTrackingTrapInspections, keyed by idInspection. For
     * inspections already stored x, y, x_gps and y_gps are overwritten and every other column is
     * kept.
     */
    void saveInspections(InspectionsListDTO inspectionsList) {
            InspectionsDataSource inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(context);
            InspectionsFieldsValuesDataSource inspectionsFieldsValueDataSource = DatabaseSingleton.getInspectionsFieldsValuesDataSource(context);
            ParcelsDataSource parcelsDataSource = DatabaseSingleton.getParcelsDataSource(context);
            for (InspectionDTO inspection : inspectionsList.inspections) {
                Inspections inspectionCurrent = inspectionsDataSource.getInspectionFromDatabaseId(inspection.idInspection);
                if(inspectionCurrent == null){
                    Inspections inspectionsModel = new Inspections();
                    // idInspection and datetime are parsed with Long.parseLong, so a non-numeric
                    // value throws, stops the loop and makes getInspections return false.
                    inspectionsModel.databaseId = Long.parseLong(inspection.idInspection);
                    inspectionsModel.inspection_template_id = inspection.template.inspection_template_id;
                    // A null parcel id stores parcel_id 0 and also skips the parcel creation
                    // further down.
                    if(inspection.parcel.id != null) {
                        inspectionsModel.parcel_id = Long.parseLong(inspection.parcel.id);
                    }else{
                        inspectionsModel.parcel_id = 0;
                    }
                    inspectionsModel.technician_id = inspection.technician.id;
                    inspectionsModel.name = inspection.name;
                    inspectionsModel.x = inspection.x;
                    inspectionsModel.y = inspection.y;
                    inspectionsModel.x_gps = inspection.x_gps;
                    inspectionsModel.y_gps = inspection.y_gps;
                    inspectionsModel.datetime = Long.parseLong(inspection.datetime);
                    inspectionsModel.notified = Boolean.parseBoolean(inspection.notified);
                    inspectionsModel.owner_visible = Boolean.parseBoolean(inspection.owner_visible);
                    inspectionsModel.sync = true;
                    // The returned model carries the local id that each field value row below is
                    // linked to.
                    inspectionsModel = inspectionsDataSource.createInspection(inspectionsModel);
                    for (InspectionFieldDTO field : inspection.fields) {
                        InspectionsFieldsValues inspectionsFieldsValuesItem = new InspectionsFieldsValues();
                        inspectionsFieldsValuesItem.databaseId = field.id_field_value;
                        inspectionsFieldsValuesItem.inspection_id = inspectionsModel.id;
                        inspectionsFieldsValuesItem.inspection_template_field_id = field.field_id;
                        inspectionsFieldsValuesItem.value = field.value;
                        inspectionsFieldsValueDataSource.createInspectionFieldValue(inspectionsFieldsValuesItem);
                    }
                    // Parcels referenced by an inspection but missing locally are created from the
                    // summary inside the inspection; since getParcels has already refilled the
                    // table, this only covers parcels not in that list.
                    if(inspection.parcel.id != null) {
                        Parcel parcelItem = parcelsDataSource.getParcelFromDatabaseId(Long.valueOf(inspection.parcel.id));
                        if (parcelItem == null) {
                            Parcel parcel = new Parcel();
                            parcel.databaseId = Long.valueOf(inspection.parcel.id);
                            parcel.sigpac_code = inspection.parcel.sigpac_code;
                            parcel.owner_id = Long.valueOf(inspection.parcel.owner_id);
                            parcel.name = inspection.parcel.name;
                            parcel.custom_id = inspection.parcel.custom_id;
                            parcel.coordinates = inspection.parcel.coordinates;
                            parcel.centroid = inspection.parcel.centroid;
                            // visible arrives as a number; only 1 maps to true, so 0 and 2 both
                            // give false.
                            parcel.visible = inspection.parcel.visible == 1;
                            parcelsDataSource.createParcel(parcel);
                        }
                    }
                }else {
                    inspectionCurrent.x = inspection.x;
                    inspectionCurrent.y = inspection.y;
                    inspectionCurrent.x_gps = inspection.x_gps;
                    inspectionCurrent.y_gps = inspection.y_gps;
                    inspectionsDataSource.updateInspection(inspectionCurrent);
                }
            }
    }

    /**
     * Incidence categories are fully replaced on each successful call: deleteAll, then one bulk
     * insert of the whole list.
     */
    boolean getTrackingIncidenceCategories(String webapiToken, String clientCode){
        Call<TrackingIncidenceCategoryListDTO> call = restClient.getTrackingIncidenceCategories(webapiToken, clientCode);
        Response<TrackingIncidenceCategoryListDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                TrackingIncidenceCategoryListDTO incidenceCategoryList;
                incidenceCategoryList = response.body();
                TrackingIncidenceCategoriesDataSource trackingIncidenceCategoriesDataSource = DatabaseSingleton.getTrackingIncidenceCategoriesDataSource(context);
                trackingIncidenceCategoriesDataSource.deleteAll();
                trackingIncidenceCategoriesDataSource.insertMassive(incidenceCategoryList);
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same replace-all pattern as the incidence categories; a non-200 status leaves the previous
     * trap categories in place.
     */
    boolean getTrackingTrapCategories(String webapiToken, String clientCode){
        Call<TrackingTrapCategoryListDTO> call = restClient.getTrackingTrapCategories(webapiToken, clientCode);
        Response<TrackingTrapCategoryListDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                TrackingTrapCategoryListDTO trapCategoryList;
                trapCategoryList = response.body();
                TrackingTrapCategoriesDataSource trackingTrapCategoriesDataSource = DatabaseSingleton.getTrackingTrapCategoriesDataSource(context);
                trackingTrapCategoriesDataSource.deleteAll();
                trackingTrapCategoriesDataSource.insertMassive(trapCategoryList);
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mirrors getInspectionsTemplates, but catches every Exception, so a failure while storing
     * returns false and doInBackground moves on to the next fetch.
     */
    boolean getTrackingTrapTemplates(String webapiToken, String clientCode){
        Call<TrackingTrapTemplateListDTO> call = restClient.getTrackingTrapTemplates(webapiToken, clientCode);
        Response<TrackingTrapTemplateListDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                TrackingTrapTemplateListDTO trapTemplateList = response.body();
                if(update) {
                    updateTrackingTrapTemplates(trapTemplateList);
                }else{
                    saveTrackingTrapTemplates(trapTemplateList);
                }
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Unlike the inspection templates, fields are linked through the databaseId of the stored
     * template rather than its local id; no existing rows are checked first.
     */
    void saveTrackingTrapTemplates(TrackingTrapTemplateListDTO trapTemplateList){
        TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(context);
        TrackingTrapTemplatesFieldsDataSource trackingTrapTemplatesFieldsDataSource = DatabaseSingleton.getTrackingTrapTemplatesFieldsDataSource(context);
        for (TrackingTrapTemplateDTO trapTemplate :
                trapTemplateList.tracking_trap_templates) {
            TrackingTrapTemplate trackingTrapTemplatesItem = TrackingTrapTemplateBinding.DTOtoModel(trapTemplate);
            trackingTrapTemplatesItem = trackingTrapTemplatesDataSource.createTrackingTrapTemplate(trackingTrapTemplatesItem);
            for (TrackingTrapTemplateFieldDTO field :
                    trapTemplate.fields) {
                trackingTrapTemplatesFieldsDataSource.createTrackingTrapTemplateField(TrackingTrapTemplateFieldBinding.DTOtoModel(field, trackingTrapTemplatesItem.databaseId));
            }
        }
    }

    /**
     * Both tables are emptied before the loop, so the lookup only finds templates created earlier
     * in this loop and a tracking_trap_template_id repeated in the list is stored once.
     */
    void updateTrackingTrapTemplates(TrackingTrapTemplateListDTO trapTemplateList){
        TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(context);
        TrackingTrapTemplatesFieldsDataSource trackingTrapTemplatesFieldsDataSource = DatabaseSingleton.getTrackingTrapTemplatesFieldsDataSource(context);
        trackingTrapTemplatesDataSource.deleteAll();
        trackingTrapTemplatesFieldsDataSource.deleteAll();
        for (TrackingTrapTemplateDTO trapTemplate :
                trapTemplateList.tracking_trap_templates) {
            if(trackingTrapTemplatesDataSource.getTrackingTrapTemplateFromDatabaseId(trapTemplate.tracking_trap_template_id) == null) {
                TrackingTrapTemplate trackingTrapTemplatesItem = TrackingTrapTemplateBinding.DTOtoModel(trapTemplate);
                trackingTrapTemplatesItem = trackingTrapTemplatesDataSource.createTrackingTrapTemplate(trackingTrapTemplatesItem);
                for (TrackingTrapTemplateFieldDTO field :
                        trapTemplate.fields) {
                    trackingTrapTemplatesFieldsDataSource.createTrackingTrapTemplateField(TrackingTrapTemplateFieldBinding.DTOtoModel(field, trackingTrapTemplatesItem.databaseId));
                }
            }
        }
    }

    /**
     * Same flow as getTrackingTrapTemplates: status 200 stores through the update or save routine,
     * anything else or any exception returns false.
     */
    boolean getTrackingTemplates(String webapiToken, String clientCode){
        Call<TrackingTemplateListDTO> call = restClient.getTrackingTemplates(webapiToken, clientCode);
        Response<TrackingTemplateListDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                TrackingTemplateListDTO trackingTemplateList = response.body();
                if(update) {
                    updateTrackingTemplates(trackingTemplateList);
                }else{
                    saveTrackingTemplates(trackingTemplateList);
                }
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fields are linked through the databaseId of the returned template row, matching the tracking
     * trap templates and differing from the inspection templates.
     */
    void saveTrackingTemplates(TrackingTemplateListDTO trackingTemplateList){
        TrackingTemplateDataSource trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(context);
        TrackingTemplateFieldDataSource trackingTemplateFieldsDataSource = DatabaseSingleton.getTrackingTemplateFieldDataSource(context);
        for (TrackingTemplateDTO trackingTemplate :
                trackingTemplateList.tracking_templates) {
            TrackingTemplate trackingTemplateItem = TrackingTemplateBinding.DTOtoModel(trackingTemplate);
            trackingTemplateItem = trackingTemplateDataSource.createTrackingTemplate(trackingTemplateItem);
            for (TrackingTemplateFieldDTO field :
                    trackingTemplate.fields) {
                trackingTemplateFieldsDataSource.createTrackingTemplateField(TrackingTemplateFieldBinding.DTOtoModel(field, trackingTemplateItem.databaseId));
            }
        }
    }

    /**
     * Emptying both tables first limits the lookup to templates inserted earlier in this loop, so
     * a repeated tracking_template_id in the response is stored only once.
     */
    void updateTrackingTemplates(TrackingTemplateListDTO trackingTemplateList){
        TrackingTemplateDataSource trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(context);
        TrackingTemplateFieldDataSource trackingTemplateFieldDataSource = DatabaseSingleton.getTrackingTemplateFieldDataSource(context);
        trackingTemplateDataSource.deleteAll();
        trackingTemplateFieldDataSource.deleteAll();
        for (TrackingTemplateDTO trackingTemplate :
                trackingTemplateList.tracking_templates) {
            if(trackingTemplateDataSource.getTrackingTemplateFromDatabaseId(trackingTemplate.tracking_template_id) == null) {
                TrackingTemplate trackingTemplateItem = TrackingTemplateBinding.DTOtoModel(trackingTemplate);
                trackingTemplateItem = trackingTemplateDataSource.createTrackingTemplate(trackingTemplateItem);
                for (TrackingTemplateFieldDTO field: trackingTemplate.fields) {
                    trackingTemplateFieldDataSource.createTrackingTemplateField(TrackingTemplateFieldBinding.DTOtoModel(field, trackingTemplateItem.databaseId));
                }
            }
        }
    }

    /**
     * All traps are replaced in one bulk insert. Each listed trap's template links are then
     * deleted and reinserted one trap at a time, so links stored for traps missing from the list
     * are not touched by this loop.
     */
    boolean getTrackingTraps(String webapiToken, String clientCode){
        Call<TrackingTrapListDTO> call = restClient.getTrackingTraps(webapiToken, clientCode);
        Response<TrackingTrapListDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                TrackingTrapDataSource trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(context);
                TrackingTrapTrapTemplatesDataSource trackingTrapTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(context);
                TrackingTrapListDTO trapList = response.body();
                // Running before getTrackingTrapInspections matters, because this deleteAll would
                // otherwise remove traps that the inspection download created.
                trackingTrapDataSource.deleteAll();
                trackingTrapDataSource.insertMassive(trapList);
                for(TrackingTrapDTO trap: trapList.tracking_traps){
                    trackingTrapTrapTemplatesDataSource.deleteAllFromTrap(trap.id);
                    trackingTrapTrapTemplatesDataSource.insertFromTrap(trap);
                }
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Roles are replaced in the database and worker_id is written to sp_worker_id. apply updates
     * the in-memory preferences at once and writes to disk asynchronously, so later reads in this
     * process see the new worker id.
     */
    boolean getUserRoles(String webapiToken, String clientCode){
        Call<UserRolesDTO> call = restClient.getUserRoles(webapiToken, clientCode);
        Response<UserRolesDTO> response;
        try {
            response = call.execute();
            if (response.code() == 200) {
                UserRolesDTO userRoles = response.body();
                UserRolesDataSource userRolesDataSource = DatabaseSingleton.getUserRolesDataSource(context);
                userRolesDataSource.deleteAll();
                userRolesDataSource.insertMassive(userRoles);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putLong("sp_worker_id", userRoles.worker_id);
                editor.apply();
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void loadJSON(String webapiToken, String clientCode) {
    }

}
