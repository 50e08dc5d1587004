/*
 * Asks the server to notify the owner of an inspection, then records the notification locally. Two
 * ids are used. database_inspection_id is sent to the server, and inspection_id finds the local
 * record. A progress dialog is shown on every run and closed in onPostExecute. Only an exact "OK"
 * reply marks the local inspection as notified.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;

public class NotifyOwner extends AsyncTask<Void,Void,Boolean>
{
    /**
     * Read from the static field when the task is created, so DatabaseSingleton must have it set
     * before then, or the success path has no data source.
     */
    private InspectionsDataSource inspectionsDataSource = DatabaseSingleton.inspectionsDataSource;
    private volatile Context context;
    private ProgressDialog dialog;
    private long inspection_id;
    private long database_inspection_id;

    public NotifyOwner(long database_inspection_id, long inspection_id, Context context) {
        this.database_inspection_id = database_inspection_id;
        this.inspection_id = inspection_id;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown on every run, and onPostExecute dismisses it unconditionally.
        dialog = ProgressDialog.show(context, context.getString(R.string.notifyingOwner), context.getString(R.string.pleaseWait), true, false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("inspection_id", String.valueOf(database_inspection_id));

        String response = Functions.performPostCall(Constants.notifyOwnerUrl, params, context);

        try
        {
            // Only a reply of exactly "OK" is success. Any other text, including an empty reply,
            // is false.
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
        dialog.dismiss();
        // success is unboxed here and comes from equals, so it is true or false.
        if(success) {
            // Loads by the local id, sets notified and writes the record back; the server-side id
            // plays no part here.
            Inspections inspection = inspectionsDataSource.getInspection(inspection_id);
            inspection.notified = true;
            inspectionsDataSource.updateInspection(inspection);
            Toast.makeText(context, R.string.ownerNotified, 0).show();
        }
        else
            Toast.makeText(context, R.string.ownerNotifyError, 0).show();
    }
}
