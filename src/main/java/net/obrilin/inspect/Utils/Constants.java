/*
 * Holds values shared by the whole app: web service endpoint URLs built on one base, storage key
 * strings, a log tag, a folder name, field type names and two mutable static settings that every
 * part of the process sees.
 */
package net.obrilin.inspect.Utils;

public class Constants {
    /**
     * All web service URLs below are built from this base, so changing it moves every endpoint.
     * It is the system property inspect.baseUrl when set (e.g. a test server), else the given URL.
     */
    public static final String baseUrl = System.getProperty("inspect.baseUrl", "https://www.fieldapp-api.example/api/");
    /**
     * This web address is fixed and does not follow the inspect.baseUrl property.
     */
    public static final String inspectUrl = "http://www.fieldapp-web.example";
    /**
     * Keeps only the host of baseUrl, without the scheme or path. A malformed property value makes
     * URI.create throw while the class is initialised, so every later access to Constants fails.
     */
    public static final String inspectDomain = java.net.URI.create(baseUrl).getHost();

    //WS
    public static final String loginUrl = baseUrl+"auth/login";
    /**
     * Endpoints are joined by plain concatenation, so the base must end with a slash. For example,
     * a base ending in "api" plus "auth/login" gives "apiauth/login".
     */
    public static final String getInspectionsUrl = baseUrl+"inspections/android/get";
    public static final String getParcelsUrl = baseUrl+"v2/parcels/get";
    public static final String getInspectionTemplatesUrl = baseUrl+"inspections-templates/get";
    public static final String getTrackingTrapTemplatesUrl = baseUrl+"tracking-trap-templates/get";
    public static final String getTrackingTrapsUrl = baseUrl+"tracking-traps/get";
    public static final String getTrackingTrapCategoriesUrl = baseUrl+"tracking-trap-categories/get";
    public static final String newInspectionUrl = baseUrl+"v3/inspections/new";
    public static final String newTrackingTrapInspectionUrl = baseUrl+"tracking-trap-inspections/new";
    public static final String createTrapLocationUrl = baseUrl+"tracking-traps/new";
    public static final String changeTrapLocationUrl = baseUrl+"tracking-traps/change-location";
    public static final String getTrackingTemplatesUrl = baseUrl+"tracking-templates/get";
    public static final String newTrackingInspectionUrl = baseUrl+"tracking-inspections/new";
    public static final String notifyOwnerUrl= baseUrl+"inspections/notify";
    public static final String notifyTrackingOwnerUrl= baseUrl+"tracking-inspections/notify";
    public static final String updateWorkReportUrl = baseUrl+"task/work_report/update";
    /**
     * The update URL above is this same path with "/update" appended.
     */
    public static final String newWorkReportUrl = baseUrl+"task/work_report";
    public static final String newTrackingIncidenceInspectionUrl = baseUrl+"tracking-incidence-inspections/new";
    public static final String notifyTrackingIncidenceOwnerUrl= baseUrl+"tracking-incidence-inspections/notify";

    /**
     * This field is not final, so code may change it at run time, and the change affects every
     * later reader.
     */
    public static int THUMB_SIZE = 128;
    public static final String STRING_EMPTY = "";
    /**
     * Key strings: code that stores these values and code that reads them must use the same
     * constants, or the values will not be found.
     */
    public static final String SP_ROLE_ID = "sp_role_id";
    public static final String SP_ROLE_CODE = "sp_role_code";
    public static final String SP_CLIENT_CODE = "sp_client_code";
    public static final String SP_ROLE_NAME = "sp_role_name";
    public static final String SP_TECHNICIAN_NAME = "sp_technician_name";
    public static final String SP_TECHNICIAN_FIRST_SURNAME = "sp_technician_first_surname";
    public static final String SP_TECHNICIAN_EMAIL = "sp_technician_email";
    public static final String SP_TECHNICIAN_ID = "sp_technician_id";
    public static final String SP_WEBAPI_TOKEN = "sp_webapi_token";
    public static final String SP_WORKER_ID = "sp_worker_id";
    /**
     * Tag used for the log output of both services.
     */
    public static final String LOG_TAG = "inspect";
    public static final String INSPECT_ROOT_FOLDER = "Inspect";
    /**
     * InspectService.checkUnsentInspections reads this flag, and while it is true no new upload
     * task is started.
     */
    public static boolean uploadingInspections = false;
    /**
     * Seven field type names are kept here as plain string values.
     */
    public static final String FIELD_TYPE_INT="int";
    public static final String FIELD_TYPE_FLOAT="float";
    public static final String FIELD_TYPE_STRING="string";
    public static final String FIELD_TYPE_BOOLEAN ="boolean";
    public static final String FIELD_TYPE_DATE ="date";
    public static final String FIELD_TYPE_SELECT ="select";
    public static final String FIELD_TYPE_SELECT_MULTIPLE ="select_multiple";
}
