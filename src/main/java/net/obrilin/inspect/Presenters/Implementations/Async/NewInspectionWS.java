/*
 * Uploads a locally stored inspection to the server as a multipart POST, carrying its data, its
 * field values as JSON and up to three photos. On success it marks the inspection synced in the
 * local database and opens the inspection templates screen. doInBackground first checks that the
 * inspection domain answers. It returns true or false by the server reply, and null when offline
 * or after an I/O error. onPostExecute treats null like false. The context must be an
 * InspectionActivity, since onPostExecute casts it.
 */
package net.obrilin.inspect.Presenters.Implementations.Async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Request.InspectionFieldDTO;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.MultipartUtility;
import net.obrilin.inspect.Views.InspectionActivity;
import net.obrilin.inspect.Views.InspectionTemplatesActivity;

public class NewInspectionWS extends AsyncTask<Void, Void, Boolean> {

    Inspections currentInspection;
    Context context;
    /**
     * Sent as a single form field holding the whole list serialised to JSON.
     */
    ArrayList<InspectionFieldDTO> fieldsValues;

    public NewInspectionWS(Context context, Inspections currentInspection, ArrayList<InspectionFieldDTO> fieldsValues) {
        this.context = context;
        this.currentInspection = currentInspection;
        this.fieldsValues = fieldsValues;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // When the host does not answer, no request is built and the result is null.
        if( mobileIsOnline() ) {
            File photo1 = null;
            File photo2 = null;
            File photo3 = null;

            // Stored photo paths are file names relative to the photos directory. A null path
            // means that slot is not uploaded.
            if( currentInspection.photo_path_1 != null )
                photo1 = new File(Functions.getPhotosPath(context)+"/"+currentInspection.photo_path_1);
            if( currentInspection.photo_path_2 != null )
                photo2 = new File(Functions.getPhotosPath(context)+"/"+currentInspection.photo_path_2);
            if( currentInspection.photo_path_3 != null )
                photo3 = new File(Functions.getPhotosPath(context)+"/"+currentInspection.photo_path_3);

            try
            {
                // The API token and client code are handed to the multipart helper along with the
                // URL and charset.
                MultipartUtility u = new MultipartUtility(Constants.newInspectionUrl, "UTF-8", Functions.getApiToken(context), Functions.getClientCode(context));
                u.addFormField("name", currentInspection.name);
                u.addFormField("inspection_template_id", String.valueOf(currentInspection.inspection_template_id));
                u.addFormField("parcel_id", String.valueOf(currentInspection.parcel_id));
                u.addFormField("technician_id", String.valueOf(currentInspection.technician_id));
                u.addFormField("x", String.valueOf(currentInspection.y));
                u.addFormField("y", String.valueOf(currentInspection.x));
                u.addFormField("x_gps", String.valueOf(currentInspection.x_gps));
                u.addFormField("y_gps", String.valueOf(currentInspection.y_gps));
                u.addFormField("datetime", String.valueOf(currentInspection.datetime));
                u.addFormField("fields_values",  new Gson().toJson(fieldsValues));
                // The notified flag is sent as 1 or 0.
                u.addFormField("notify", String.valueOf(currentInspection.notified? 1 : 0) );
                // Only set photos are attached, under the part names photo_img_path_1 to
                // photo_img_path_3.
                if( photo1 != null )
                    u.addFilePart("photo_img_path_1", photo1);
                if( photo2 != null )
                    u.addFilePart("photo_img_path_2", photo2);
                if( photo3 != null )
                    u.addFilePart("photo_img_path_3", photo3);

                // The reply lines are joined without separators, so only a body that reads exactly
                // "OK" gives true. Any other text gives false.
                List<String> response = u.finish();
                StringBuilder text = new StringBuilder();
                for(String line : response)
                    text.append(line);
                if( text.toString().equals("OK") )
                    return true;
                else
                    return false;
            }
            catch (IOException ex) {
                // The I/O error is printed, and execution falls through to return null.
                System.err.println(ex);
            }
            return null;
        }
        else
            return null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // The cast runs before the result is checked, so a context of another type fails here on
        // every outcome.
        InspectionActivity activity = (InspectionActivity)context;
        // Both null (offline or I/O error) and false take the error branch, and the inspection
        // stays unsynced.
        if( success != null && success ) {
            InspectionsDataSource inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(context);
            // The sync flag is set and saved only after the server has accepted the upload.
            currentInspection.sync = true;
            inspectionsDataSource.updateInspection(currentInspection);
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, "Inspecció gravada correctament", 0).show();
            Intent intent = new Intent();
            intent.setClass(activity, InspectionTemplatesActivity.class);
            intent.putExtra("source", "logged");
            activity.startActivity(intent);
            // Finishing removes the inspection screen, so going back does not return to the
            // uploaded form.
            activity.finish();
        }
        else
            Toast.makeText(context, "S'ha produit un error al gravar la inspecció", 0).show();
    }

    /**
     * Resolves the inspection domain and waits up to 5000 ms for it to answer. A lookup failure or
     * any other IOException returns false.
     */
    private boolean mobileIsOnline() {
        try {
            InetAddress ipAddr = InetAddress.getByName(Constants.inspectDomain);
            return ipAddr.isReachable(5000);

        } catch (IOException e) {
            return false;
        }
    }
}
