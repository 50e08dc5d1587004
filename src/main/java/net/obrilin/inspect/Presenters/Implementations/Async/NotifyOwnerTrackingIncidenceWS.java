/*
 * Asks the server to notify the owner about a tracking-incidence inspection and marks the local
 * record as notified on success. One id serves both purposes: it is sent to the server and also
 * used to look up the local record by its database id. The data source is obtained from
 * DatabaseSingleton when the task is built. A progress dialog spans the request and is closed in
 * onPostExecute before any database work.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;

public class NotifyOwnerTrackingIncidenceWS extends AsyncTask<Void,Void,Boolean>
{
    private TrackingIncidenceInspectionsDataSource trackingIncidenceInspectionsDataSource;
    private volatile Context context;
    private ProgressDialog dialog;
    private long tracking_incidence_inspection_id;

    public NotifyOwnerTrackingIncidenceWS(long tracking_incidence_inspection_id, Context context) {
        // Fetched through the singleton with the context at construction, so it is ready before
        // onPostExecute uses it.
        this.trackingIncidenceInspectionsDataSource = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(context);
        this.tracking_incidence_inspection_id = tracking_incidence_inspection_id;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and not cancellable, so the user waits until the request ends.
        dialog = ProgressDialog.show(context, context.getString(R.string.notifyingOwner), context.getString(R.string.pleaseWait), true, false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HashMap<String, String> params = new HashMap<>();
        // The tracking-incidence id is sent under the key inspection_id.
        params.put("inspection_id", String.valueOf(tracking_incidence_inspection_id));

        String response = Functions.performPostCall(Constants.notifyTrackingIncidenceOwnerUrl, params, context);

        try
        {
            // Only the exact reply "OK" counts as success.
            return response.equals("OK");
        }
        catch (JsonSyntaxException e)
        {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // The dialog closes before the local update, so on success the user sees it vanish before
        // the toast.
        dialog.dismiss();
        if(success) {
            // The lookup takes the id as a string and matches the local record by its database id,
            // the same value that was sent to the server.
            TrackingIncidenceInspection trackingIncidenceInspection = trackingIncidenceInspectionsDataSource.getTrackingIncidenceInspectionFromDatabaseId(String.valueOf(tracking_incidence_inspection_id));
            trackingIncidenceInspection.notified = true;
            trackingIncidenceInspectionsDataSource.updateTrackingIncidenceInspection(trackingIncidenceInspection);
            // Both branches show a short toast from string resources; duration 0 is
            // Toast.LENGTH_SHORT.
            Toast.makeText(context, R.string.ownerNotified, 0).show();
        }
        else
            Toast.makeText(context, R.string.ownerNotifyError, 0).show();
    }
}
