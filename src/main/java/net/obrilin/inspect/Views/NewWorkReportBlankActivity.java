/*
 * Form for a work report not started from a work order: a new blank report, or the user's own
 * report sent back for revision when the intent carries "tasks_work_report_id". The presenter
 * loads the workers, locations, resources and tasks, fills the form through the setters below and
 * reads it back through the getters when the save menu item is chosen. Up to three photos are
 * taken with the camera or picked from the gallery, as in TrackingTrapInspectionActivity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.obrilin.inspect.Presenters.Implementations.NewWorkReportBlankPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.INewWorkReportBlankPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.Views.TreeLinearLayout;

public class NewWorkReportBlankActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etName;
    private TextView tvUser;
    private TextView tvDate;
    private Spinner spResponsible;
    private TreeLinearLayout llUbicationsTreeView;
    private TreeLinearLayout llResourcesTreeView;
    private LinearLayout llTasks;
    private Button btAddTask;
    private EditText etObservations;

    private ImageButton btTakePhoto1;
    private ImageButton btTakePhoto2;
    private ImageButton btTakePhoto3;
    private ImageView ivPhoto1;
    private ImageView ivPhoto2;
    private ImageView ivPhoto3;
    private ImageButton ibRemovePhoto1;
    private ImageButton ibRemovePhoto2;
    private ImageButton ibRemovePhoto3;

    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 3;

    private Uri mImageCaptureUri;
    /**
     * Slot (1 to 3) of the photo being captured; -1 means no capture is pending.
     */
    private int currentNumPhoto = -1;
    private StringBuilder sbPathTmp;

    private INewWorkReportBlankPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_work_report_blank);
        initUI();
        // 0 when the intent has no "tasks_work_report_id": a new blank report.
        long tasks_work_report_id = getIntent().getLongExtra("tasks_work_report_id", 0);
        setTitle(tasks_work_report_id == 0 ? R.string.new_work_report : R.string.work_report_edit_title);
        presenter = new NewWorkReportBlankPresenterImpl(this);
        presenter.loadData(tasks_work_report_id);
        presenter.setupAddTaskButton();

        // Lets the photo previews open file:// paths in the gallery, as the other photo screens do.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etName = (EditText) findViewById(R.id.etName);
        tvUser = (TextView) findViewById(R.id.tvUser);
        tvDate = (TextView) findViewById(R.id.tvDate);
        spResponsible = (Spinner) findViewById(R.id.spResponsible);
        llUbicationsTreeView = (TreeLinearLayout) findViewById(R.id.llUbicationsTreeView);
        llResourcesTreeView = (TreeLinearLayout) findViewById(R.id.llResourcesTreeView);
        llTasks = (LinearLayout) findViewById(R.id.llTasks);
        btAddTask = (Button) findViewById(R.id.btAddTask);
        etObservations = (EditText) findViewById(R.id.etObservations);

        btTakePhoto1 = (ImageButton) findViewById(R.id.btTakePhoto1);
        btTakePhoto2 = (ImageButton) findViewById(R.id.btTakePhoto2);
        btTakePhoto3 = (ImageButton) findViewById(R.id.btTakePhoto3);
        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
        ibRemovePhoto1 = (ImageButton) findViewById(R.id.ibRemovePhoto1);
        ibRemovePhoto2 = (ImageButton) findViewById(R.id.ibRemovePhoto2);
        ibRemovePhoto3 = (ImageButton) findViewById(R.id.ibRemovePhoto3);

        // Photo buttons, previews and remove buttons all go to presenter.onClick.
        btTakePhoto1.setOnClickListener(this);
        btTakePhoto2.setOnClickListener(this);
        btTakePhoto3.setOnClickListener(this);
        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);
        ibRemovePhoto1.setOnClickListener(this);
        ibRemovePhoto2.setOnClickListener(this);
        ibRemovePhoto3.setOnClickListener(this);
    }

    /**
     * A report needs a name and the user in charge of it (the spinner's first entry, id 0, is the
     * "select" placeholder).
     */
    public boolean validateFields() {
        if (getName().trim().isEmpty()) {
            etName.setError(getString(R.string.work_report_name_required));
            return false;
        }
        if (getResponsible() == 0) {
            Toast.makeText(this, R.string.select_responsible, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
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

    public ImageButton getBtTakePhoto1() {
        return btTakePhoto1;
    }

    public ImageButton getBtTakePhoto2() {
        return btTakePhoto2;
    }

    public ImageButton getBtTakePhoto3() {
        return btTakePhoto3;
    }

    public LinearLayout getLlTasks() {
        return llTasks;
    }

    public TreeLinearLayout getLlResourcesTreeView() {
        return llResourcesTreeView;
    }

    public List<Long> getSelectedResources() {
        return llResourcesTreeView.getSelectedIds();
    }

    public String getName() {
        return etName.getText().toString();
    }

    public void setName(String name) {
        etName.setText(name);
    }

    public void setUser(String user) {
        tvUser.setText(user);
    }

    public void setDate(String date) {
        tvDate.setText(date);
    }

    public String getObservations() {
        return etObservations.getText().toString();
    }

    public void setObservations(String observations) {
        etObservations.setText(observations);
    }

    public String getDate() {
        return tvDate.getText().toString();
    }

    public Spinner getSpResponsible() {
        return spResponsible;
    }

    /**
     * Id of the selected worker in charge; 0 while the workers are not loaded or the placeholder
     * is selected.
     */
    public long getResponsible() {
        StringWithId selected = (StringWithId) spResponsible.getSelectedItem();
        return selected == null ? 0 : selected.id;
    }

    public TreeLinearLayout getLlUbicationsTreeView() {
        return llUbicationsTreeView;
    }

    public List<Long> getSelectedUbications() {
        return llUbicationsTreeView.getSelectedIds();
    }

    public Button getBtAddTask() {
        return btAddTask;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_work_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save are both handled by the presenter.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onStart() {
        presenter.onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pathTmp = "";
        boolean fromGallery = false;
        // The slot is kept locally and cleared first, so a cancelled or failed result still leaves
        // no capture pending.
        int currentNumPhotoBackup = currentNumPhoto;
        currentNumPhoto = -1;

        if(resultCode != RESULT_OK) return;

        switch (requestCode){
            case PICK_FROM_CAMERA:
                if(mImageCaptureUri != null ) {
                    // On N and later the camera wrote to a MediaStore entry; the bytes are copied
                    // to the app path in sbPathTmp so the rest of the flow works on a plain file
                    // path.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try (InputStream is = getContentResolver().openInputStream(mImageCaptureUri);
                             OutputStream os = new FileOutputStream(sbPathTmp.toString())) {
                            byte[] buffer = new byte[1024];
                            int bytesReaded;
                            while((bytesReaded = is.read(buffer)) != -1){
                                os.write(buffer, 0, bytesReaded);
                            }
                            os.close();
                            is.close();
                            // After the copy the Uri points at the local file, so getPath below
                            // yields a filesystem path rather than a content path.
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(NewWorkReportBlankActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(NewWorkReportBlankActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    pathTmp = mImageCaptureUri.getPath();
                } else {
                    Toast.makeText(NewWorkReportBlankActivity.this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case PICK_FROM_GALLERY:
                fromGallery = true;
                // This local shadows the field, so a gallery pick leaves the camera Uri untouched.
                Uri mImageCaptureUri = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
                // If the DATA column gives no row or no path, pathTmp stays empty and nothing is
                // shown or saved.
                if(cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String selectedImagePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    pathTmp = selectedImagePath != null ? selectedImagePath : "";
                }
                if(cursor != null) {
                    cursor.close();
                }
                break;
        }
        // The empty string marks that no usable image path was obtained.
        if(!pathTmp.equals("")){
            Bitmap bmp;

            bmp = BitmapFactory.decodeFile(pathTmp);
            // Shrinks to a 128x128 preview before rotation is corrected from the file's data.
            bmp = ThumbnailUtils.extractThumbnail(bmp, Constants.THUMB_SIZE, Constants.THUMB_SIZE);
            bmp = Functions.fixRotationData(pathTmp, bmp);

            // Slot values outside 1 to 3 show nothing but still reach savePhoto.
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
            presenter.savePhoto(pathTmp, currentNumPhotoBackup, fromGallery);
        }
    }

    /**
     * Offers camera, gallery or cancel for photo slot numPhoto; tempId names the target file.
     */
    public void selectImage(final int numPhoto, final long tempId) {
        final CharSequence[] options = { getString(R.string.takePhoto), getString(R.string.selectFromGallery),getString(R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(NewWorkReportBlankActivity.this);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch(item){
                    case 0:
                        currentNumPhoto = numPhoto;
                        sbPathTmp = new StringBuilder();
                        // Target file is <photos path>/<tempId>_<numPhoto>.jpg, e.g. tempId 42,
                        // slot 2 gives 42_2.jpg.
                        sbPathTmp.append(Functions.getPhotosPath(NewWorkReportBlankActivity.this)).append("/").append(tempId).append("_" + numPhoto).append(".jpg");

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ContentValues values = new ContentValues(1);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            // The camera app needs read and write access to the MediaStore Uri it
                            // writes into.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            mImageCaptureUri = Uri.fromFile(new File(sbPathTmp.toString()));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                        try {
                            intent.putExtra("return-data", false);
                            startActivityForResult(
                                    intent,
                                    PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        if (ContextCompat.checkSelfPermission(NewWorkReportBlankActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Only the permission is requested here; the user must pick the
                            // gallery option again after granting it.
                            ActivityCompat.requestPermissions(NewWorkReportBlankActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                        } else {
                            // Set only once the picker really launches, so a denied permission
                            // leaves no slot pending.
                            currentNumPhoto = numPhoto;
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pickPhoto.setType("image/*");
                            startActivityForResult(Intent.createChooser(pickPhoto, NewWorkReportBlankActivity.this.getString(R.string.selectPhoto)), PICK_FROM_GALLERY);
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

}
