/*
 * Runs one screen where the user records a multi-point tracking inspection. It owns the views, the
 * GPS updates, the map and the photo pickers. Every click and lifecycle event goes to an
 * ITrackingInspectionPresenter, which holds the inspection data and calls back through the public
 * getters and the show, hide, clear and fill methods to read and redraw the form. Each GPS fix
 * goes to the presenter's parcel list, the map marker and the camera. A photo goes from
 * selectImage to an external camera or gallery activity and then to onActivityResult, which shows
 * its thumbnail and hands its path to the presenter.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;
import net.obrilin.inspect.Presenters.Implementations.TrackingInspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.StringWithValue;
import net.obrilin.inspect.Utils.Views.DrawMapView;

/**
 * The activity is its own click listener and location listener, so every button and photo view, as
 * well as the GPS provider, reports back into this one object.
 */
public class TrackingInspectionActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    /**
     * These request codes pair each startActivityForResult call with its branch in
     * onActivityResult; any other code falls through with an empty path and does nothing.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 3;

    private LinearLayout llNextGrape, llDeleteGrape;
    private ImageButton ibPrevious, ibNext, ibRemovePhoto1, ibRemovePhoto2, ibRemovePhoto3;
    private ImageButton btTakePhoto1, btTakePhoto2, btTakePhoto3;
    private Button btDeleteGrape, btFinish, btNextGrape;
    private ProgressBar pbLoadingParcels;
    private Spinner spParcels;
    private EditText etTrackingName, etObservations;
    private ImageView ivPhoto1, ivPhoto2, ivPhoto3;
    private TextView tvTrackingTemplate, tvNumGrapes, tvCurrentGrape;
    private TableLayout tblInspectionFields;
    /**
     * Holds the camera output target: a MediaStore content URI on API 24+, or a file URI for the
     * temporary path on older versions.
     */
    private Uri mImageCaptureUri;
    private DrawMapView mapView;
    /**
     * The photo slot (1 to 3) waiting for a picker result; -1 means no pick is pending.
     */
    private int currentNumPhoto = -1;
    /**
     * Target file for a camera capture, built in selectImage and read back in onActivityResult.
     */
    private StringBuilder sbPathTmp;
    private Bundle trackingBundle;
    private Intent currentIntent;

    ITrackingInspectionPresenter presenter;

    LocationManager locationManager;
    Location currentLocation;
    Marker currentMarker;
    private MapboxMap map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be initialised with the access token before setContentView inflates the
        // layout that holds the map view.
        Mapbox.getInstance(this, getString(R.string.mapboxToken));
        setContentView(R.layout.activity_tracking_inspection);
        initUI(savedInstanceState);
        if (savedInstanceState != null) {
            currentNumPhoto = savedInstanceState.getInt("currentNumPhoto", -1);
            String pathTmp = savedInstanceState.getString("pathTmp");
            if (pathTmp != null)
                sbPathTmp = new StringBuilder(pathTmp);
            mImageCaptureUri = savedInstanceState.getParcelable("imageCaptureUri");
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The presenter is built after initUI has already registered for location updates. That
        // works because the listener is driven by the main looper, so no fix can reach
        // onLocationChanged before onCreate has assigned the presenter.
        presenter = new TrackingInspectionPresenterImpl(this);
        currentIntent = getIntent();
        trackingBundle = currentIntent.getBundleExtra("trackingBundle");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initUI(Bundle savedInstanceState) {
        // This dereference assumes the theme supplies an action bar; without one,
        // getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTrackingTemplate = (TextView) findViewById(R.id.tvTrackingTemplate);
        tblInspectionFields = (TableLayout) findViewById(R.id.tblInspectionFields);
        btFinish = (Button) findViewById(R.id.btFinish);
        btNextGrape = (Button) findViewById(R.id.btNextGrape);
        ibPrevious = (ImageButton) findViewById(R.id.ibPrevious);
        ibNext = (ImageButton) findViewById(R.id.ibNext);
        btTakePhoto1 = (ImageButton) findViewById(R.id.btTakePhoto1);
        btTakePhoto2 = (ImageButton) findViewById(R.id.btTakePhoto2);
        btTakePhoto3 = (ImageButton) findViewById(R.id.btTakePhoto3);
        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
        spParcels = (Spinner) findViewById(R.id.spParcels);
        etTrackingName = (EditText) findViewById(R.id.etTrackingName);
        ibRemovePhoto1 = (ImageButton) findViewById(R.id.ibRemovePhoto1);
        ibRemovePhoto2 = (ImageButton) findViewById(R.id.ibRemovePhoto2);
        ibRemovePhoto3 = (ImageButton) findViewById(R.id.ibRemovePhoto3);
        mapView = (DrawMapView) findViewById(R.id.mapView);
        tvCurrentGrape = (TextView) findViewById(R.id.tvCurrentGrape);
        tvNumGrapes = (TextView) findViewById(R.id.tvNumGrapes);
        etObservations = (EditText) findViewById(R.id.etObservations);
        llNextGrape = (LinearLayout) findViewById(R.id.llNextGrape);
        llDeleteGrape = (LinearLayout) findViewById(R.id.llDeleteGrape);
        pbLoadingParcels = (ProgressBar) findViewById(R.id.pbLoadingParcels);
        btDeleteGrape = (Button) findViewById(R.id.btDeleteGrape);

        // All of these views share this activity as their listener, and onClick passes the view
        // itself to the presenter, which tells them apart.
        btFinish.setOnClickListener(this);
        btNextGrape.setOnClickListener(this);
        ibPrevious.setOnClickListener(this);
        ibNext.setOnClickListener(this);
        btDeleteGrape.setOnClickListener(this);
        btTakePhoto1.setOnClickListener(this);
        btTakePhoto2.setOnClickListener(this);
        btTakePhoto3.setOnClickListener(this);
        ibRemovePhoto1.setOnClickListener(this);
        ibRemovePhoto2.setOnClickListener(this);
        ibRemovePhoto3.setOnClickListener(this);
        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location updates are registered only when GPS is already on and fine-location permission
        // is already held. Otherwise the user gets the settings dialog or the permission prompt,
        // and no listener is added on this pass.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            buildAlertMessageNoGps();
        else
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        else
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,0,this);

        // The map view must receive onCreate with the saved state before any other call; the
        // lifecycle methods below forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map=mapboxMap;
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoEnabled(false);
                map.getUiSettings().setCompassEnabled(true);

                // The marker starts at (0, 0), and onLocationChanged moves it once a fix arrives.
                // Until the map is ready, both map and currentMarker stay null, which
                // onLocationChanged checks for.
                currentMarker = map.addMarker(new MarkerViewOptions()
                        .position(new LatLng(0, 0)));
            }
        });
        setTitle(R.string.new_multipoint_tracking);
    }

    /**
     * This overload runs only for activities using persistable mode. It writes the same two keys
     * as the one-argument overload, so either path can be read back by onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelableArrayList("savedGrapes", presenter.getSavedGrapes());
        outState.putInt("indexSavedGrapes",presenter.getIndexSavedGrapes());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current grape is indexed straight from the restored list, so this expects the list
        // to hold at least indexSavedGrapes + 1 entries.
        ArrayList<TrackingInspectionPresenterImpl.GrapesAndValues> savedGrapes = savedInstanceState.getParcelableArrayList("savedGrapes");
        presenter.setSavedGrapes(savedGrapes);
        int indexSavedGrapes = savedInstanceState.getInt("indexSavedGrapes");
        presenter.setIndexSavedGrapes(indexSavedGrapes);

        TrackingInspectionGrape currentGrape = savedGrapes.get(indexSavedGrapes).grape;
        ArrayList<TrackingInspectionGrapeValue> currentGrapeValues = savedGrapes.get(indexSavedGrapes).grapeValues;

        if (currentGrape!=null)
            fillData(currentGrape,currentGrapeValues);

        // The index is zero-based but shown one-based: a saved index of 0 with 3 grapes displays
        // "1" of "3".
        tvCurrentGrape.setText(String.valueOf(indexSavedGrapes+1));
        tvNumGrapes.setText(String.valueOf(savedGrapes.size()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentNumPhoto", currentNumPhoto);
        if (sbPathTmp != null)
            outState.putString("pathTmp", sbPathTmp.toString());
        outState.putParcelable("imageCaptureUri", mImageCaptureUri);
        outState.putParcelableArrayList("savedGrapes", presenter.getSavedGrapes());
        outState.putInt("indexSavedGrapes",presenter.getIndexSavedGrapes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so menu events never propagate past this activity, even for
        // items it does not handle.
        try {
            switch(item.getItemId()){
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onStart() {
        // In each lifecycle callback the super call comes first, then the presenter, then the map
        // view, which needs every lifecycle event to manage its resources.
        super.onStart();
        presenter.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        mapView.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,0,this);
    }

    /**
     * The dialog is cancelable and has only a settings button. Returning from settings does not
     * re-run initUI, so location updates stay unregistered for this instance.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gpsDisabled)
                .setCancelable(true)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The pending slot is copied and cleared before the result check, so a cancelled or failed
        // pick never leaves a stale slot for the next result.
        int numCurrentPhoto = currentNumPhoto;
        currentNumPhoto = -1;

        if (resultCode != RESULT_OK)
            return;

        String photoPath = "";
        boolean galleryPhoto = false;
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (mImageCaptureUri != null) {

                    // On API 24+ the camera writes into the MediaStore; copy it to the temporary file path
                    if (Build.VERSION.SDK_INT >= 24) {
                        try (InputStream in = getContentResolver().openInputStream(mImageCaptureUri);
                             FileOutputStream out = new FileOutputStream(sbPathTmp.toString())) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));
                            photoPath = mImageCaptureUri.getPath();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                        }

                    } else
                        photoPath = mImageCaptureUri.getPath();
                } else
                    Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                break;
            case PICK_FROM_GALLERY:
                // The gallery branch resolves the picked content URI to a filesystem path through
                // the MediaStore DATA column. If the query returns no cursor or no row, photoPath
                // stays empty and the result is ignored.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    photoPath = cursor.getString(columnIndex);
                }
                if (cursor != null)
                    cursor.close();
                galleryPhoto=true;
                break;
        }

        // An empty or missing path means nothing usable came back, and the slot views are left as they were.
        if (photoPath != null && !photoPath.equals("")) {
            Bitmap thumb;
            Bitmap bmp = BitmapFactory.decodeFile(photoPath);
            // extractThumbnail scales and centre-crops the decoded image to 128 x 128. The
            // thumbnail is then passed with the source path to Functions.fixRotationData, whose
            // result replaces it.
            thumb = ThumbnailUtils.extractThumbnail(bmp, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            thumb = Functions.fixRotationData(photoPath, thumb);
            // Slot 1, 2 or 3 swaps its take-photo button for the thumbnail and a remove button.
            // Any other value, such as -1, leaves the views unchanged but still passes the path to
            // savePhoto.
            switch (numCurrentPhoto) {
                case 1:
                    btTakePhoto1.setVisibility(View.GONE);
                    ivPhoto1.setImageBitmap(thumb);
                    ivPhoto1.setVisibility(View.VISIBLE);
                    ibRemovePhoto1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btTakePhoto2.setVisibility(View.GONE);
                    ivPhoto2.setImageBitmap(thumb);
                    ivPhoto2.setVisibility(View.VISIBLE);
                    ibRemovePhoto2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    btTakePhoto3.setVisibility(View.GONE);
                    ivPhoto3.setImageBitmap(thumb);
                    ivPhoto3.setVisibility(View.VISIBLE);
                    ibRemovePhoto3.setVisibility(View.VISIBLE);
                    break;
            }

            // The galleryPhoto flag tells the presenter whether the file came from the user's
            // gallery or from the temporary camera path.
            presenter.savePhoto(photoPath, numCurrentPhoto, galleryPhoto);
        }
    }

    /**
     * Shows a three-item chooser for photo slot numPhoto, with tempId naming the output file. The
     * item positions 0, 1 and 2 map to camera, gallery and cancel in the switch below.
     */
    public void selectImage(final int numPhoto, final long tempId) {

        final CharSequence[] items = { getString(R.string.takePhoto), getString(R.string.selectFromGallery),
                getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        currentNumPhoto = numPhoto;
                        sbPathTmp = new StringBuilder();
                        // The temporary file name joins tempId and the slot number: with tempId 42
                        // and slot 2, it becomes <photos path>/42_2.jpg.
                        sbPathTmp.append(Functions.getPhotosPath(TrackingInspectionActivity.this)).append("/").append(tempId).append("_"+numPhoto).append(".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // On API 24+ a new MediaStore image row serves as the capture target, and
                        // the flags grant the camera app read and write access to it. Older
                        // versions write straight to the temporary file through a file URI.
                        if (Build.VERSION.SDK_INT >= 24) {
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }else
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        try {
                            intent.putExtra("return-data", false);
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:

                        // Without storage permission this only asks for it and opens no picker, so
                        // the user has to pick the gallery option again after granting.
                        // currentNumPhoto is set only when the picker actually launches.
                        if (ContextCompat.checkSelfPermission(TrackingInspectionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(TrackingInspectionActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        else {

                            currentNumPhoto = numPhoto;
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            galleryIntent.setType("image/*");
                            startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.selectPhoto)), PICK_FROM_GALLERY);
                        }

                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose between another inspection on the
     * same template and a return to template selection.
     */
    public void trackingOptions(final long inspection_template_id, final long databaseTrackingTemplateId, final long currentParcelId){

        final CharSequence[] options ={getString(R.string.doInspectionSameTemplate),getString(R.string.doInspectionNewTemplate)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:

                        Bundle bundle = new Bundle();
                        bundle.putLong("tracking_template_id",inspection_template_id);
                        bundle.putLong("database_tracking_template_id",databaseTrackingTemplateId);
                        bundle.putLong("datetime", new Date().getTime());
                        // The parcel id is read from the spinner's selected item when the option
                        // is tapped. The cast assumes that the spinner holds StringWithId items
                        // and has a selection.
                        bundle.putLong("parcel_id",((StringWithId)spParcels.getSelectedItem()).id);

                        Intent currentIntent = new Intent();
                        // The same activity is relaunched with a fresh bundle under
                        // "trackingBundle", the same key onCreate reads, and finish closes this
                        // instance.
                        currentIntent.setClass(TrackingInspectionActivity.this,TrackingInspectionActivity.class);
                        currentIntent.putExtra("trackingBundle",bundle);
                        startActivity(currentIntent);
                        finish();

                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), TrackingTemplatesActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so the
                        // template list becomes the only activity and back does not return to
                        // finished inspections.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });

        builder.show();
    }

    public TableLayout getTblInspectionFields() {
        return tblInspectionFields;
    }

    public long getCurrentParcelId() {

        // The selected item is null while the spinner is empty, for example before the first GPS
        // fix has populated the parcels; 0 is returned in that case.
        StringWithId strId= ((StringWithId)spParcels.getSelectedItem());

        if (strId != null)
            return strId.id;
        else
            return 0;
    }

    public String getTrackingName(){
        return etTrackingName.getText().toString();
    }

    public void setTrackingName(String name){
        etTrackingName.setText(name);
    }


    public ImageButton getIbRemovePhoto1() {
        return ibRemovePhoto1;
    }

    public ImageButton getIbRemovePhoto2() {
        return ibRemovePhoto2;
    }

    public ImageButton getIbRemovePhoto3() {
        return ibRemovePhoto3;
    }

    public ImageView getIvPhoto1() {
        return ivPhoto1;
    }

    public ImageView getIvPhoto2() {
        return ivPhoto2;
    }

    public ImageView getIvPhoto3() {
        return ivPhoto3;
    }

    public TextView getTvTrackingTemplate() {
        return tvTrackingTemplate;
    }

    public Spinner getSpParcels() {
        return spParcels;
    }

    /**
     * Re-reads the launch intent on every call, so it reflects the current intent rather than the
     * value cached in onCreate. It returns null if the activity was started without a
     * "trackingBundle" extra.
     */
    public Bundle getCurrentBundle(){
        currentIntent = getIntent();
        trackingBundle = currentIntent.getBundleExtra("trackingBundle");
        return trackingBundle;
    }

    public ImageButton getBtTakePhoto1() {
        return btTakePhoto1;
    }

    public ImageButton getBtTakePhoto2() {
        return btTakePhoto2;
    }

    public ImageButton getBtTakePhoto3() {
        return btTakePhoto3;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation=location;
        // Every fix asks the presenter to repopulate the parcel spinner for the new position, so
        // the parcel list follows the user's location.
        presenter.populateParcels(spParcels, location);
        // Both checks cover fixes that arrive before onMapReady has created the map and the
        // marker; those fixes update only currentLocation and the parcels.
        if (currentMarker!=null)
            currentMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        if (map!=null)
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),location.getLongitude())));
    }

    /**
     * The remaining LocationListener callbacks are intentionally empty; only position changes
     * matter to this screen.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Resets every field row to its empty state, chosen by the text of the row's tvType view. Each
     * row must therefore contain tvType, and any type other than "int" or "float" is treated as a
     * spinner.
     */
    public void clearData(){

        for (int i=0; i<tblInspectionFields.getChildCount(); i++) {
            TableRow tr = (TableRow) tblInspectionFields.getChildAt(i);
            TextView tvType = (TextView) tr.findViewById(R.id.tvType);
            if (tvType.getText().toString().equals("int")){
                LinearLayout llFieldContent = (LinearLayout) tr.findViewById(R.id.llFieldContent);
                LinearLayout llNum = (LinearLayout) llFieldContent.findViewById(R.id.llNum);
                // An int field keeps its count in the first child of llNum, and resetting writes
                // "0" there.
                TextView tvNum = (TextView) llNum.getChildAt(0);
                tvNum.setText("0");
            }
            else if (tvType.getText().toString().equals("float")){
                // Float and spinner rows keep their input control as the row's second child, at
                // index 1.
                EditText etFloat = (EditText) tr.getChildAt(1);
                etFloat.setText("");
            }
            else{
                Spinner sp = (Spinner) tr.getChildAt(1);
                // Spinners go back to their first entry, with animation on.
                sp.setSelection(0,true);
            }
        }

        etObservations.setText("");
    }

    /**
     * Copies one saved grape's values into the form. For each value, it searches fieldsRelation,
     * which maps view ids to tracking-template field ids, for the view that holds that field, so
     * the work grows with values times fields.
     */
    public void fillData(TrackingInspectionGrape currentGrape, ArrayList<TrackingInspectionGrapeValue> currentGrapeValues) {
        etObservations.setText(currentGrape.observations);
        HashMap<Integer, Long> fieldsRelation = presenter.getFieldsRelation();
        View currentView;

        for (TrackingInspectionGrapeValue currentValue : currentGrapeValues){
            for (Map.Entry<Integer,Long> entry : fieldsRelation.entrySet()){
                // This comparison uses ==, with a Long from the map on the left side.
                if (entry.getValue() == currentValue.tracking_templates_field_id) {
                    currentView = findViewById(entry.getKey());
                    if (currentView instanceof TextView) {
                        ((TextView) currentView).setText(currentValue.value);
                    } else if (currentView instanceof EditText) {
                        ((EditText) currentView).setText(currentValue.value);
                    } else {
                        // Any view that is not a TextView is assumed to be a Spinner of
                        // StringWithValue items. If several items share the saved value, each
                        // match is selected in turn and the last one stays selected.
                        Spinner sp = (Spinner) currentView;
                        for (int j = 0; j< sp.getAdapter().getCount(); j++) {
                            if (((StringWithValue) sp.getAdapter().getItem(j)).value.equals(currentValue.value)) {
                                sp.setSelection(j, true);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The presenter calls this and setCurrentGrape to keep the counter in step with its saved
     * grapes list, the same two labels onRestoreInstanceState sets.
     */
    public void setNumGrapes(int size){
        tvNumGrapes.setText(String.valueOf(size));
    }

    public void setCurrentGrape(String current){
        tvCurrentGrape.setText(current);
    }

    /**
     * Stays null until the first GPS fix arrives.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    public String getObservations(){
        return etObservations.getText().toString();
    }

    /**
     * These toggles hide or show the whole next and delete button containers, not just the
     * buttons, so their surrounding layout goes with them.
     */
    public void showNextButton(){
        llNextGrape.setVisibility(View.VISIBLE);
    }

    public void hideNextButton(){
        llNextGrape.setVisibility(View.GONE);
    }

    public void showDeleteButton(){
        llDeleteGrape.setVisibility(View.VISIBLE);
    }

    public void hideDeleteButton(){
        llDeleteGrape.setVisibility(View.GONE);
    }

    /**
     * Nothing in this class shows the parcel progress bar again; it starts visible and is hidden
     * once.
     */
    public void hideProgressBarParcels(){
        pbLoadingParcels.setVisibility(View.GONE);
    }
}
