/*
 * Inspection form for a tracking trap. It binds the form views, sends every click to a presenter,
 * and exposes getters for the fields, photo views and inspection bundle. GPS updates keep the
 * latest fix in currentLocation. Photos come from the camera or the gallery through selectImage,
 * which records the target slot in currentNumPhoto and, for the camera, the output path.
 * onActivityResult reads these back, shows a thumbnail in that slot and passes the path to
 * presenter.savePhoto. finishInspection opens ViewTrackingTrapActivity with the same bundle and
 * closes this form, while lifecycle events are forwarded to the presenter one by one.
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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.obrilin.inspect.Presenters.Implementations.TrackingTrapInspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;

public class TrackingTrapInspectionActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    private TableLayout tblInspectionFields;
    private Button btSave, btSaveNotify;
    private TextView tvInspectionTemplate, tvInspectionCategory, tvInspectionTrap;
    ITrackingTrapInspectionPresenter presenter;

    private ImageButton btTakePhoto1;
    private ImageButton btTakePhoto2;
    private ImageButton btTakePhoto3;

    private ImageView ivPhoto1;
    private ImageView ivPhoto2;
    private ImageView ivPhoto3;

    private EditText etInspectionName;
    private EditText etInspectionObservations;
    private ImageButton ibRemovePhoto1;
    private ImageButton ibRemovePhoto2;
    private ImageButton ibRemovePhoto3;
    private CheckBox cbxOwnerVisible;

    /**
     * Request codes sent with startActivityForResult in selectImage and matched in
     * onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 3;

    /**
     * Camera output target. On Android N and later it is a new MediaStore content URI; before N it
     * is a file URI for sbPathTmp. After a successful camera result on N and later, it is replaced
     * by a file URI for the copied image.
     */
    private Uri mImageCaptureUri;
    /**
     * Photo slot from 1 to 3 waiting for a result, or -1 when none is waiting. It is set once a
     * camera or gallery source is chosen and reset at the start of every onActivityResult.
     */
    private int currentNumPhoto = -1;
    /**
     * Full path of the JPEG for the current camera shot, made of the photos directory plus tempId,
     * an underscore and the slot. For example, tempId 42 and slot 2 give ".../42_2.jpg".
     */
    private StringBuilder sbPathTmp;

    private Intent currentIntent;
    /**
     * Bundle received under the "inspectionBundle" extra; it is returned by getCurrentBundle and
     * passed on again in finishInspection.
     */
    private Bundle inspectionBundle;
    LocationManager locationManager;
    /**
     * Latest GPS fix. It stays null until getLastKnownLocation or onLocationChanged supplies one.
     */
    Location currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_trap_inspection);
        initUI();
        // Built after initUI, so the views it may reach already exist, but before inspectionBundle
        // is read, so getCurrentBundle returns null while the constructor runs.
        presenter =  new TrackingTrapInspectionPresenterImpl(this);
        currentIntent = getIntent();
        inspectionBundle = currentIntent.getBundleExtra("inspectionBundle");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initUI() {
        // Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvInspectionCategory = (TextView) findViewById(R.id.tvInspectionCategory);
        tvInspectionTemplate = (TextView) findViewById(R.id.tvInspectionTemplate);
        tvInspectionTrap = (TextView) findViewById(R.id.tvInspectionTrap);

        tblInspectionFields = (TableLayout) findViewById(R.id.tblInspectionFields);

        btSave = (Button) findViewById(R.id.btSave);
        btSaveNotify = (Button) findViewById(R.id.btSaveNotify);

        btTakePhoto1 = (ImageButton) findViewById(R.id.btTakePhoto1);
        btTakePhoto2 = (ImageButton) findViewById(R.id.btTakePhoto2);
        btTakePhoto3 = (ImageButton) findViewById(R.id.btTakePhoto3);

        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);

        etInspectionName = (EditText) findViewById(R.id.etInspectionName);
        ibRemovePhoto1 = (ImageButton) findViewById(R.id.ibRemovePhoto1);
        ibRemovePhoto2 = (ImageButton) findViewById(R.id.ibRemovePhoto2);
        ibRemovePhoto3 = (ImageButton) findViewById(R.id.ibRemovePhoto3);
        cbxOwnerVisible = (CheckBox) findViewById(R.id.cbxOwnerVisible);
        etInspectionObservations = (EditText) findViewById(R.id.etInspectionObservations);

        btSave.setOnClickListener(this);
        btSaveNotify.setOnClickListener(this);
        btTakePhoto1.setOnClickListener(this);
        btTakePhoto2.setOnClickListener(this);
        btTakePhoto3.setOnClickListener(this);

        ibRemovePhoto1.setOnClickListener(this);
        ibRemovePhoto2.setOnClickListener(this);
        ibRemovePhoto3.setOnClickListener(this);

        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);

        // The LocationManager is kept in a field because onRequestPermissionsResult and onDestroy
        // use it later.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location updates start only when GPS is on and permission is already held; after a
        // permission grant onRequestPermissionsResult starts them.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The dialog only opens the location settings. The GPS check runs in initUI alone, so
            // coming back from settings does not start updates on this instance.
            buildAlertMessageNoGps();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is also used by the storage request in selectImage, so
            // onRequestPermissionsResult tells the two apart by permission name rather than by
            // code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},0);
        } else {
            // Asks for GPS fixes at most every 1000 ms with no minimum distance, delivered to
            // onLocationChanged. The last known fix fills currentLocation at once and may be null.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks the permission and result arrays together up to the shorter length, so an
        // interrupted request with empty arrays does nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Only a granted fine-location permission starts updates. A granted storage
                // permission has no effect here, so the user picks the gallery option again to
                // open it.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    private void buildAlertMessageNoGps() {
        // The dialog has only a positive button. Because it is cancelable, back or a touch outside
        // dismisses it and leaves location updates off.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gpsDisabled)
                .setCancelable(true)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            //noinspection SimplifiableIfStatement
            if(id == android.R.id.home){
                onBackPressed();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Save, take-photo, remove-photo and thumbnail clicks all arrive here from initUI, and the
        // presenter tells them apart by view.
        presenter.onClick(v);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GPS updates before the presenter tears down; the call is made whether or not
        // updates were ever requested.
        locationManager.removeUpdates(this);
        presenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pathTmp = "";
        boolean fromGallery = false;
        // The slot is copied and the field cleared before the result code is checked, so a
        // cancelled pick leaves no stale slot for a later result.
        int currentNumPhotoBackup = currentNumPhoto;
        currentNumPhoto = -1;

        if(resultCode != RESULT_OK) return;

        switch (requestCode){
            case PICK_FROM_CAMERA:
                if(mImageCaptureUri != null ) {
                    // On N and later the camera wrote into the MediaStore entry. Its bytes are
                    // copied in 1024-byte chunks into the sbPathTmp file, and the URI is then
                    // pointed at that file. Before N the camera wrote directly to that file.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try (InputStream is = getContentResolver().openInputStream(mImageCaptureUri);
                             OutputStream os = new FileOutputStream(sbPathTmp.toString())) {
                            byte[] buffer = new byte[1024];
                            int bytesReaded;
                            while((bytesReaded = is.read(buffer)) != -1){
                                os.write(buffer, 0, bytesReaded);
                            }
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // Any failure to open, read or write shows the camera error and
                            // returns without showing or saving a photo.
                            Toast.makeText(TrackingTrapInspectionActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(TrackingTrapInspectionActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    // getPath of the file URI gives the local path used for decoding and for
                    // savePhoto.
                    pathTmp = mImageCaptureUri.getPath();
                } else {
                    // With no capture URI, pathTmp stays empty, so nothing further happens after
                    // the toast.
                    Toast.makeText(TrackingTrapInspectionActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case PICK_FROM_GALLERY:
                fromGallery = true;
                // This local shadows the field, so a gallery pick never replaces the camera URI
                // kept in mImageCaptureUri.
                Uri mImageCaptureUri = data.getData();
                // Asks the media provider for the DATA column, which holds the picked image's file
                // path.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
                // If the DATA column gives no row or no path, pathTmp stays empty and nothing is
                // shown or saved.
                if(cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String selectedImagePath = cursor.getString(columnIndex);
                    // A null path becomes an empty string, so the emptiness check below skips it.
                    pathTmp = selectedImagePath != null ? selectedImagePath : "";
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
                break;
        }
        // An empty path means no usable image came back, so neither the slot views nor the
        // presenter are touched.
        if(!pathTmp.equals("")){
            Bitmap bmp;

            // Decodes the full file, crops and scales it to a THUMB_SIZE square, then passes the
            // path and the thumbnail to Functions.fixRotationData, whose result is displayed.
            bmp = BitmapFactory.decodeFile(pathTmp);
            bmp = ThumbnailUtils.extractThumbnail(bmp, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            bmp = Functions.fixRotationData(pathTmp, bmp);

            // The slot decides which take-photo button is hidden and which thumbnail and remove
            // button appear. Any other value, such as -1, changes no view but still reaches
            // savePhoto.
            switch(currentNumPhotoBackup){
                case 1:
                    btTakePhoto1.setVisibility(View.GONE);
                    ivPhoto1.setImageBitmap(bmp);
                    ivPhoto1.setVisibility(View.VISIBLE);
                    ibRemovePhoto1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btTakePhoto2.setVisibility(View.GONE);
                    ivPhoto2.setImageBitmap(bmp);
                    ivPhoto2.setVisibility(View.VISIBLE);
                    ibRemovePhoto2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    btTakePhoto3.setVisibility(View.GONE);
                    ivPhoto3.setImageBitmap(bmp);
                    ivPhoto3.setVisibility(View.VISIBLE);
                    ibRemovePhoto3.setVisibility(View.VISIBLE);
                    break;
            }
            // fromGallery tells the presenter whether the path is the camera file under the photos
            // directory or the gallery image's own file.
            presenter.savePhoto(pathTmp, currentNumPhotoBackup, fromGallery);
        }
    }

    /**
     * Shows a three-option dialog for photo slot numPhoto, where tempId names the camera output
     * file. The chosen source replies through onActivityResult.
     */
    public void selectImage(final int numPhoto, final long tempId) {
        final CharSequence[] options = { getString(R.string.takePhoto), getString(R.string.selectFromGallery),getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(TrackingTrapInspectionActivity.this);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The item index follows the options array: 0 is camera, 1 is gallery, 2 is
                // cancel.
                switch(item){
                    case 0:
                        // The slot is recorded only when a source is chosen, so cancelling the
                        // dialog leaves currentNumPhoto as it was.
                        currentNumPhoto = numPhoto;
                        sbPathTmp = new StringBuilder();
                        sbPathTmp.append(Functions.getPhotosPath(TrackingTrapInspectionActivity.this)).append("/").append(tempId).append("_" + numPhoto).append(".jpg");

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On N and later a new MediaStore image entry is created to receive
                            // the shot, and the camera app is granted read and write access to it.
                            ContentValues values = new ContentValues(1);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));
                        }
                        // The same URI stays in mImageCaptureUri so that onActivityResult can read
                        // the captured image back.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                        try {
                            intent.putExtra("return-data", false);
                            startActivityForResult(
                                    intent,
                                    PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            // With no camera app to handle the intent, the error is only logged
                            // and currentNumPhoto stays set until the next result.
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Without storage read permission this only asks for it, and the gallery
                        // opens on a later tap once the permission is granted.
                        if (ContextCompat.checkSelfPermission(TrackingTrapInspectionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(TrackingTrapInspectionActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                        } else {
                            currentNumPhoto = numPhoto;
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pickPhoto.setType("image/*");
                            // Wrapped in a chooser, so the user picks which app handles
                            // ACTION_PICK for images.
                            startActivityForResult(Intent.createChooser(pickPhoto, TrackingTrapInspectionActivity.this.getString(R.string.selectPhoto)), PICK_FROM_GALLERY);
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

    public void finishInspection() {
        Intent i = new Intent();
        i.setClass(TrackingTrapInspectionActivity.this, ViewTrackingTrapActivity.class);
        i.putExtra("inspectionBundle", inspectionBundle);
        // CLEAR_TOP removes activities above an existing ViewTrackingTrapActivity in the task.
        // NO_HISTORY keeps the started screen off the back stack once the user leaves it, and
        // finish then closes this form.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }

    public TableLayout getTblInspectionFields() {
        return tblInspectionFields;
    }

    /**
     * Text getters return the fields' current contents, which is an empty string for a blank
     * field.
     */
    public String getInspectionName() {
        return etInspectionName.getText().toString();
    }
    public String getInspectionObservations() {
        return etInspectionObservations.getText().toString();
    }
    public void setInspectionName(String name) { etInspectionName.setText(name);}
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
    public TextView getTvInspectionTemplate() {
        return tvInspectionTemplate;
    }
    public TextView getTvInspectionCategory() {
        return tvInspectionCategory;
    }
    public TextView getTvInspectionTrap() {
        return tvInspectionTrap;
    }
    public Bundle getCurrentBundle() {
        return inspectionBundle;
    }
    public ImageButton getBtTakePhoto1() { return btTakePhoto1;}
    public ImageButton getBtTakePhoto2() { return btTakePhoto2;}
    public ImageButton getBtTakePhoto3() { return btTakePhoto3;}
    /**
     * Reports whether the owner-visibility checkbox is ticked at the moment of the call.
     */
    public boolean getOwnerVisible() {return cbxOwnerVisible.isChecked();}

    @Override
    public void onLocationChanged(Location location) {
        // Each new GPS fix replaces the previous one, so getCurrentLocation returns the newest.
        currentLocation = location;
    }

    /**
     * Required by LocationListener; this callback and the next two do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    /**
     * Returns null when no fix has arrived, for example when GPS was off at startup or the
     * location permission was refused.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }
}
