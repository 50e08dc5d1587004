/*
 * Shows an inspection form and forwards its clicks and lifecycle events to an
 * InspectionPresenterImpl, which reads and updates the screen through the public getters and
 * setters. Up to three photos can be attached. selectImage records the target slot in
 * currentNumPhoto and launches the camera or a gallery picker. onActivityResult turns the returned
 * image into a file path, shows a thumbnail in that slot and hands the path to the presenter's
 * savePhoto. inspectionOptions offers the next step: another inspection with the same template on
 * the map screen, or a fresh template list.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Spinner;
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

import net.obrilin.inspect.Presenters.Implementations.InspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;

public class InspectionActivity extends AppCompatActivity implements View.OnClickListener {



    /**
     * Request codes matched in onActivityResult; camera and gallery results are told apart only by
     * these values.
     */
    private static final int PICK_FROM_CAMERA = 1;

    private static final int PICK_FROM_GALLERY = 3;

    /**
     * Temp file path for a camera photo, built in selectImage as photos directory + "/" + tempId +
     * "_" + slot + ".jpg", so tempId 42 and slot 2 give ".../42_2.jpg". On API 24 and later the
     * captured image is copied here after the camera returns.
     */
    private StringBuilder sbPathTmp;

    /**
     * Photo slot (1 to 3) awaiting an activity result, or -1 when none is pending; it is set just
     * before the camera or picker starts and cleared on every result.
     */
    private int currentNumPhoto = -1;


   private ImageButton btTakePhoto1, btTakePhoto2, btTakePhoto3, ibRemovePhoto1, ibRemovePhoto2, ibRemovePhoto3;
   private Button btSave, btSaveNotify;
   private TextView tvInspectionTemplate;
   private ImageView ivPhoto1, ivPhoto2, ivPhoto3;

   private EditText etInspectionName;

    private TableLayout tblInspectionFields;

    private Spinner spParcels;
    private CheckBox cbxOwnerVisible;

    /**
     * Launch bundle read in onCreate; getCurrentBundle re-reads it from the intent.
     */
    private Bundle inspectionBundle; private Intent currentIntent;
    IInspectionPresenter presenter;
    /**
     * Where the camera was told to write: a MediaStore entry on API 24 and later, a file URI at
     * sbPathTmp before that. After a successful API 24+ copy it is replaced by the copied file's
     * URI.
     */
    private Uri mImageCaptureUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);

        // Views are bound before the presenter is created and before any lifecycle call reaches
        // it.
        initUI();
        presenter = new InspectionPresenterImpl(this);

        currentIntent = getIntent(); inspectionBundle = currentIntent.getBundleExtra("inspectionBundle");


        // Installs a VM policy with no checks enabled, replacing whatever policy the process had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initUI(){
        // Relies on the theme supplying an action bar; the up arrow it enables is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvInspectionTemplate= (TextView) findViewById(R.id.tvInspectionTemplate);
        tblInspectionFields = (TableLayout) findViewById(R.id.tblInspectionFields);
        btSave = (Button) findViewById(R.id.btSave);
        btSaveNotify = (Button) findViewById(R.id.btSaveNotify);

        btTakePhoto1 = (ImageButton) findViewById(R.id.btTakePhoto1);
        btTakePhoto2 = (ImageButton) findViewById(R.id.btTakePhoto2);
        btTakePhoto3 = (ImageButton) findViewById(R.id.btTakePhoto3);

        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);

        spParcels= (Spinner) findViewById(R.id.spParcels);
        etInspectionName=(EditText) findViewById(R.id.etInspectionName);

        ibRemovePhoto1=(ImageButton) findViewById(R.id.ibRemovePhoto1);
        ibRemovePhoto2=(ImageButton) findViewById(R.id.ibRemovePhoto2);
        ibRemovePhoto3=(ImageButton) findViewById(R.id.ibRemovePhoto3);
        ibRemovePhoto3=(ImageButton) findViewById(R.id.ibRemovePhoto3);

        cbxOwnerVisible=(CheckBox) findViewById(R.id.cbxOwnerVisible);

        // Every clickable view shares this activity as its listener, and onClick forwards each
        // click to the presenter, which tells the views apart.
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

    }


    /**
     * Only the home/up item does anything, mapping to back navigation; true is returned for every
     * item, so no item is passed on to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == android.R.id.home) {

                this.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    /**
     * Each lifecycle callback runs the framework's version first, then forwards the same event to
     * the presenter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        presenter.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();

    }

    @Override
    public void onStop(){
        super.onStop();
        presenter.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();

    }

    /**
     * Each branch below only tries to produce imagePath; the shared tail then turns a non-empty
     * path into a thumbnail and a saved photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean fromGallery = false; //Was the photo selected from gallery

        //Current photo to process
        int numPhoto = currentNumPhoto; currentNumPhoto = -1;

        //Selected image path
        String imagePath = "";

        // Cancelled or failed requests leave the form unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case PICK_FROM_CAMERA:

                // A null capture URI leads only to an error toast; imagePath stays empty, so
                // nothing is shown or saved.
                if (mImageCaptureUri != null) {
                    // On API 24 and later the camera wrote into a MediaStore entry, so its bytes
                    // are copied to the private temp path and the URI is swapped to that file,
                    // giving a real path for decoding. If the copy fails, nothing is shown or
                    // saved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        try {

                            InputStream in = getContentResolver().openInputStream(mImageCaptureUri);
                            FileOutputStream out = new FileOutputStream(sbPathTmp.toString());
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            byte[] buf = new byte[1024];
                            int len;
                            while((len=in.read(buf))!=-1){
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();

                            // From here on the private copy is decoded, not the MediaStore entry.
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return;
                        }

                    }

                    imagePath = mImageCaptureUri.getPath();

                } else {
                    Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case PICK_FROM_GALLERY:
                fromGallery = true;
                // A gallery result carries the chosen content URI; the MediaStore DATA column is
                // queried to turn it into a file path.
                Uri selectedImageUri = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                // If the query yields no cursor or no row, imagePath stays empty and the tail
                // below does nothing.
                if(cursor != null && cursor.moveToFirst()){
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                }
                if (cursor != null)
                    cursor.close();
                break;
        }

        // Both sources converge here; a null or empty path skips display and saving.
        if(imagePath != null && !imagePath.equals("")) {
            // Decodes the full image and cuts a THUMB_SIZE square thumbnail from it. It then
            // passes the path and thumbnail to Functions.fixRotationData and displays the bitmap
            // that call returns.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            bitmap = Functions.fixRotationData(imagePath, bitmap);
            // For the matching slot, the take-photo button is hidden and the image and remove
            // button are shown. Any other slot value leaves the views untouched, but savePhoto
            // below is still called.
            switch (numPhoto) {
                case 1:
                        btTakePhoto1.setVisibility(View.GONE);
                        ivPhoto1.setImageBitmap(bitmap);
                        ivPhoto1.setVisibility(View.VISIBLE);
                        ibRemovePhoto1.setVisibility(View.VISIBLE);
                    break;
                case 2:

                        btTakePhoto2.setVisibility(View.GONE);
                        ivPhoto2.setImageBitmap(bitmap);
                        ivPhoto2.setVisibility(View.VISIBLE);
                        ibRemovePhoto2.setVisibility(View.VISIBLE);

                    break;
                case 3:
                        btTakePhoto3.setVisibility(View.GONE);
                        ivPhoto3.setImageBitmap(bitmap);
                        ivPhoto3.setVisibility(View.VISIBLE);
                        ibRemovePhoto3.setVisibility(View.VISIBLE);
                    break;
            }

            // The presenter receives the original file path, not the thumbnail, along with the
            // slot and whether the image came from the gallery.
            presenter.savePhoto(imagePath, numPhoto, fromGallery);
        }
    }


    /**
     * Lets the user attach a photo to slot numPhoto; tempId is used only to name the camera's temp
     * file. Dialog items are indexed 0 take photo, 1 gallery, 2 cancel.
     */
    public void selectImage(final int numPhoto, final long tempId) {
        final CharSequence[] items = {this.getString(R.string.takePhoto), this.getString(R.string.selectFromGallery),
                this.getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Set before launching so onActivityResult knows which slot the result
                        // belongs to.
                        currentNumPhoto = numPhoto;
                        sbPathTmp = new StringBuilder();
                        sbPathTmp.append(Functions.getPhotosPath(InspectionActivity.this)).append("/").append(tempId).append("_" + numPhoto).append(".jpg");

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From API 24 the camera writes into a new, empty MediaStore image row and
                        // is granted read and write access to it; earlier versions get a file URI
                        // at the temp path directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ContentValues values = new ContentValues(1);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        // If no camera app can handle the intent, the exception is only logged and
                        // currentNumPhoto stays set until the next result arrives.
                        try {
                            intent.putExtra("return-data", false);
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:



                            // Without read permission, only the permission request is made, with
                            // request code 0. The picker is not opened, so the user must choose
                            // the gallery again once permission is granted.
                            if (ContextCompat.checkSelfPermission(InspectionActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(InspectionActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        0);
                            } else {
                                // The slot is recorded only when the picker actually starts.
                                currentNumPhoto = numPhoto;
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                photoPickerIntent.setType("image/*");
                                startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.selectPhoto)), PICK_FROM_GALLERY);
                            }

                        break;
                    case 2:
                        dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Non-cancelable choice between two next steps. Item 0 opens the map screen for another
     * inspection with the same template, passing both template ids and the parcel selected in the
     * spinner. Item 1 restarts at the template list. Both finish this activity.
     */
    public void inspectionOptions(final long inspection_template_id, final long databaseId, final long parcelId) {
        final CharSequence[] items = {
                this.getString(R.string.doInspectionSameTemplate), this.getString(R.string.doInspectionNewTemplate)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("inspection_template_id", inspection_template_id);
                    bundle.putLong("database_inspection_template_id", databaseId);
                    bundle.putLong("parcel_id", ((StringWithId) spParcels.getSelectedItem()).id);

                    Intent intent = new Intent();

                    intent.setClass(InspectionActivity.this, MapsActivity.class);
                    intent.putExtra("inspectionBundle", bundle);
                    startActivity(intent);
                    finish();
                } else if (item == 1) {
                    Intent intent = new Intent();

                    intent.setClass(getApplicationContext(), InspectionTemplatesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // Start the template list as the root of a fresh task
                    // Source "logged" means the template list skips the call it makes only for
                    // source "login".
                    intent.putExtra("source", "logged");
                    startActivity(intent);
                    finish();
                }
            }
        });
        builder.show();
    }

    public TableLayout getTblInspectionFields() {
        return tblInspectionFields;
    }

    public long getCurrentParcelId() {
        // An empty spinner yields 0 instead of a parcel id.
        StringWithId parcel = (StringWithId) spParcels.getSelectedItem();
        return parcel != null ? parcel.id : 0;
    }

    public String getInspectionName() {
        return etInspectionName.getText().toString();
    }

    public void setInspectionName(String name) {
        etInspectionName.setText(name);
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

    public TextView getTvInspectionTemplate() {
        return tvInspectionTemplate;
    }

    public Spinner getSpParcels() {
        return spParcels;
    }

    /**
     * Re-reads the bundle from the current intent on every call and refreshes both cached fields;
     * the result is null if the intent has no such extra.
     */
    public Bundle getCurrentBundle() {
        currentIntent = this.getIntent();
        inspectionBundle = currentIntent.getBundleExtra("inspectionBundle");
        return inspectionBundle;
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


    /**
     * Checked state of the owner-visibility box at the moment of the call.
     */
    public boolean getOwnerVisible() {
        return cbxOwnerVisible.isChecked();

    }
}
