/*
 * Drives the main map screen: the refresh, recentre and logout menu items, plus data sync.
 * updateData is the sync path. It queues GetContentWS to download content, asks the activity to
 * reload parcels, and fetches the Firebase messaging token so UpdateUserWS can send it. It runs on
 * its own when the activity was opened with the "source" extra set to "login", and again each time
 * refresh is picked. Logout, once the user confirms, clears preferences and every listed local
 * table before returning to the login screen.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.obrilin.inspect.Model.DTO.Request.UserDTO;
import net.obrilin.inspect.Presenters.Implementations.Async.GetContentWS;
import net.obrilin.inspect.Presenters.Implementations.Async.UpdateUserWS;
import net.obrilin.inspect.Presenters.Interfaces.IMainMapPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.LoginActivity;
import net.obrilin.inspect.Views.MainMapActivity;

public class MainMapPresenterImpl implements IMainMapPresenter {
    /**
     * Package-private activity reference shared with the dialog listener and the token callback,
     * both of which run after the constructor has returned.
     */
    MainMapActivity mainMapActivity;
    public MainMapPresenterImpl(MainMapActivity mainMapActivity) {
        this.mainMapActivity = mainMapActivity;
        Intent intent = mainMapActivity.getIntent();
        // si ve del login:
        if (intent.hasExtra("source") && intent.getStringExtra("source").equals("login")) {
            updateData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_main_map_refresh:
                updateData();
                break;
            case R.id.menu_maps_fix:
                mainMapActivity.zoomCurrentPosition();
                break;
            case R.id.menu_main_map_logout:
                doLogout();
                break;
        }
        // Returns false for every item, including the three it acts on.
        return false;
    }

    private void doLogout() {
        // Data is deleted only inside the positive-button callback; the "No" button has a null
        // listener, so it just dismisses the dialog.
        new AlertDialog.Builder(mainMapActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.closeSession)
                .setMessage(R.string.areYouSureLogout)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Preferences and every cached table are cleared before LoginActivity is
                        // started, so the next login begins with no locally stored records.
                        Functions.clearPreferences(mainMapActivity);
                        DatabaseSingleton.getInspectionsDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getInspectionsFieldsValuesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getInspectionTemplatesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getInspectionTemplatesFieldsDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getParcelsDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getParcelsFieldsValuesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapCategoriesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapTemplatesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapTemplatesFieldsDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTemplateDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTemplateFieldDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapInspectionDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapInspectionFieldValuesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingIncidenceGradesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingInspectionDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingInspectionGrapesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingIncidenceCategoriesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(mainMapActivity).deleteAll();
                        DatabaseSingleton.getUserRolesDataSource(mainMapActivity).deleteAll();

                        // No task flags are set here; finish() is what removes the map screen,
                        // leaving the login screen on top.
                        Intent intent = new Intent();
                        intent.setClass(mainMapActivity.getApplicationContext(), LoginActivity.class);
                        mainMapActivity.startActivity(intent);
                        mainMapActivity.finish();
                    }

                })
                .setNegativeButton("No", null).show();
    }

    @Override
    public void updateData() {
        // reloadParcels is called right after the download task is queued, not when it completes,
        // so the map reload does not wait for the new content.
        new GetContentWS(true, mainMapActivity, this).executeOnExecutor( AsyncTask.SERIAL_EXECUTOR);
        // also refresh map
        mainMapActivity.reloadParcels();
        // update firebase token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("inspect", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.w("inspect", "Fetching FCM registration token: " + token);
                // Only firebase_token is filled in before the DTO is passed to UpdateUserWS, which
                // is queued on the same serial executor as the content download.
                UserDTO userDTO = new UserDTO();
                userDTO.firebase_token = token;
                new UpdateUserWS(mainMapActivity, false, userDTO).executeOnExecutor( AsyncTask.SERIAL_EXECUTOR);
            }
        });
    }

    @Override
    public void checkFabPermissions() {
        // Delegates straight back to the activity.
        mainMapActivity.checkFabPermissions();
    }
}
