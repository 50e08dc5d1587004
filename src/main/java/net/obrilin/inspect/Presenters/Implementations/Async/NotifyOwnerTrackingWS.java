/*
 * Asks the server to notify the owner of one tracking inspection and, on success, marks that
 * inspection as notified in the local database. The constructor captures the database id and the
 * data source. onPreExecute shows a blocking progress dialog on the UI thread, and doInBackground
 * posts the id and reduces the reply to a Boolean. onPostExecute dismisses the dialog, then either
 * saves the flag and shows a success toast or shows an error toast, so the local record changes
 * only after the server answers exactly OK.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;

public class NotifyOwnerTrackingWS extends AsyncTask<Void, Void, Boolean> {

    /**
     * Read on the UI thread in onPreExecute and onPostExecute, and on the background thread when
     * it is passed to the post call.
     */
    private volatile Context context;
    private long tracking_inspection_id;
    private ProgressDialog dialog;
    private TrackingInspectionDataSource trackingInspectionDataSource;

    public NotifyOwnerTrackingWS(long tracking_inspection_id, Context context) {
        // Fetched once at construction so onPostExecute can reuse it on the UI thread without
        // another lookup.
        trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(context);
        this.tracking_inspection_id = tracking_inspection_id;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and not cancelable, so the user cannot close it; only onPostExecute
        // dismisses it.
        dialog = ProgressDialog.show(context, context.getString(R.string.notifyingOwner), context.getString(R.string.pleaseWait), true, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HashMap<String, String> postData = new HashMap<>();
        // The id goes as its decimal string under the key inspection_id, e.g. 42 becomes "42".
        postData.put("inspection_id", String.valueOf(tracking_inspection_id));
        String resultJson = Functions.performPostCall(Constants.notifyTrackingOwnerUrl, postData, context);
        try {
            // The comparison is exact and case-sensitive: "OK" gives true, while "ok" or "OK"
            // followed by a newline gives false.
            return (resultJson.equals("OK"));
        } catch (JsonSyntaxException jse) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean statusOK) {
        super.onPostExecute(statusOK);
        // Dismissed before branching, so both outcomes close the dialog.
        dialog.dismiss();
        if (statusOK) {
            // The record is read again by its id so the update writes back the stored row with
            // only notified set here.
            TrackingInspection trackingInspection = trackingInspectionDataSource.getTrackingInspectionFromDatabaseId(String.valueOf(tracking_inspection_id));
            trackingInspection.notified = true;
            trackingInspectionDataSource.updateTrackingInspection(trackingInspection);
            Toast.makeText(context, R.string.ownerNotified, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, R.string.ownerNotifyError, Toast.LENGTH_SHORT).show();
        }
    }
}
