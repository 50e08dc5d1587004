/*
 * Uploads a work report with up to three photos as one multipart request and hands the parsed
 * reply to the presenter. doInBackground picks the create or update URL by the report's id and
 * puts the report as JSON in the data field. It then attaches each photo whose file exists under
 * the app's photos directory and parses the response into the result field. onPreExecute may show
 * a progress dialog. onPostExecute passes the result to the presenter, null if any step threw,
 * then dismisses the dialog.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;

import net.obrilin.inspect.Model.DTO.Request.WorkReportRequestDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Presenters.Interfaces.Base.ISaveWorkReportPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.MultipartUtility;

public class PostWorkReportWS extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private ISaveWorkReportPresenter presenter;
    private ProgressDialog dialog;
    private boolean showDialog;
    private WorkReportRequestDTO workReport;
    /**
     * File names relative to Functions.getPhotosPath; null means that slot has no photo.
     */
    private String photo_path_1;
    private String photo_path_2;
    private String photo_path_3;
    /**
     * Left null unless finishGson completes, and handed to the presenter as is.
     */
    private BaseResponse result;

    public PostWorkReportWS(Context context, ISaveWorkReportPresenter presenter,
                            boolean showDialog, WorkReportRequestDTO workReport,
                            String photo_path_1, String photo_path_2, String photo_path_3) {
        this.context = context;
        this.presenter = presenter;
        this.showDialog = showDialog;
        this.workReport = workReport;
        this.photo_path_1 = photo_path_1;
        this.photo_path_2 = photo_path_2;
        this.photo_path_3 = photo_path_3;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            MultipartUtility multipart;

            // An id of 0 posts to newWorkReportUrl; any other id posts to updateWorkReportUrl.
            if (workReport.id == 0) {
                multipart = new MultipartUtility(Constants.newWorkReportUrl,
                        "UTF-8", Functions.getApiToken(context), Functions.getClientCode(context));
            } else {
                multipart = new MultipartUtility(Constants.updateWorkReportUrl,
                        "UTF-8", Functions.getApiToken(context), Functions.getClientCode(context));
            }

            // The whole DTO is sent as one JSON string in the form field data, serialized with a
            // default Gson.
            multipart.addFormField("data", new Gson().toJson(workReport));

            if (photo_path_1 != null) {
                // The path is the photos directory, a slash, then the name, e.g. "/x/photos" and
                // "a.jpg" give "/x/photos/a.jpg".
                File photo_file_1 = new File(Functions.getPhotosPath(context) + "/" + photo_path_1);
                // A missing file is skipped silently, so the request still goes out with fewer
                // parts; the part name matches the slot.
                if (photo_file_1.exists())
                    multipart.addFilePart("photo_path_1", photo_file_1);
            }

            if (photo_path_2 != null) {
                File photo_file_2 = new File(Functions.getPhotosPath(context) + "/" + photo_path_2);
                if (photo_file_2.exists())
                    multipart.addFilePart("photo_path_2", photo_file_2);
            }

            if (photo_path_3 != null) {
                File photo_file_3 = new File(Functions.getPhotosPath(context) + "/" + photo_path_3);
                if (photo_file_3.exists())
                    multipart.addFilePart("photo_path_3", photo_file_3);
            }

            // The reply is parsed as BaseResponse; an exception at any earlier step skips this
            // line, so result stays null.
            result = multipart.finishGson(BaseResponse.class);

        } catch (Exception e) {
            // Exceptions are only printed; the presenter still runs in onPostExecute and receives
            // null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog)
            dialog = ProgressDialog.show(context,
                    context.getString(R.string.saving_it), context.getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The presenter runs whether or not the upload succeeded and must handle a null result.
        presenter.onSaveWorkReportResult(this.result);

        // Null when showDialog was false.
        if (dialog != null)
            dialog.dismiss();

    }
}
