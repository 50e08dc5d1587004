/*
 * Shows up to three photos taken for one tracking trap inspection. onCreate reads the inspection
 * id from the intent. initUI loads that inspection from the database and turns each stored photo
 * name into a 512 by 512 thumbnail. Tapping a thumbnail hands the full-size file to an external
 * image viewer. The loaded inspection is kept in a field so the click handler can rebuild the same
 * file paths.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;

public class ViewTrackingTrapInspectionImagesActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivPhoto1;
    private ImageView ivPhoto2;
    private ImageView ivPhoto3;
    /**
     * 0 when the intent carries no "inspection_id" extra.
     */
    private long inspection_id;
    private TrackingTrapInspection trackingTrapInspection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tracking_trap_inspection_images);
        inspection_id = getIntent().getLongExtra("inspection_id", 0);
        initUI();
        // Lets the thumbnails open file:// paths in the gallery, as the other photo screens do.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void initUI() {
        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);
        // Loaded once here; the photo fields and the title read below all come from this record.
        trackingTrapInspection = DatabaseSingleton.getTrackingTrapInspectionDataSource(this).getTrackingTrapInspectionn(inspection_id);
        // A null name leaves that image view as the layout shows it; the three blocks differ only
        // in field and target view.
        if(trackingTrapInspection.photo_path_1 != null){
            // Stored names are relative: the full path is the photos directory, then "/", then the
            // name.
            String photo = Functions.getPhotosPath(this) + "/" + trackingTrapInspection.photo_path_1;
            // The whole file is decoded first, then extractThumbnail scales and centre-crops it to
            // exactly 512 by 512. A 4000x3000 photo, for example, becomes a 512x512 square taken
            // from its middle.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(photo), 512, 512);
            // Functions.fixRotationData receives both the file path and the thumbnail, and its
            // returned bitmap replaces the thumbnail.
            bitmap = Functions.fixRotationData(photo, bitmap);
            ivPhoto1.setImageBitmap(bitmap);
        }
        if(trackingTrapInspection.photo_path_2 != null){
            String photo = Functions.getPhotosPath(this) + "/" + trackingTrapInspection.photo_path_2;
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(photo), 512, 512);
            bitmap = Functions.fixRotationData(photo, bitmap);
            ivPhoto2.setImageBitmap(bitmap);
        }
        if(trackingTrapInspection.photo_path_3 != null){
            String photo = Functions.getPhotosPath(this) + "/" + trackingTrapInspection.photo_path_3;
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(photo), 512, 512);
            bitmap = Functions.fixRotationData(photo, bitmap);
            ivPhoto3.setImageBitmap(bitmap);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(trackingTrapInspection.name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // No break follows, but with one case the code just falls through to the super
                // call, whose result is returned for every item.
                supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivPhoto1:
                Intent photoIntent = new Intent();
                photoIntent.setAction(Intent.ACTION_VIEW);
                photoIntent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(this) + "/" + trackingTrapInspection.photo_path_1),"image/*");
                startActivity(photoIntent);
                break;
            case R.id.ivPhoto2:
                photoIntent = new Intent();
                photoIntent.setAction(Intent.ACTION_VIEW);
                photoIntent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(this) + "/" + trackingTrapInspection.photo_path_2),"image/*");
                startActivity(photoIntent);
                break;
            case R.id.ivPhoto3:
                photoIntent = new Intent();
                photoIntent.setAction(Intent.ACTION_VIEW);
                photoIntent.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(this) + "/" + trackingTrapInspection.photo_path_3),"image/*");
                startActivity(photoIntent);
                break;
        }
    }

    /**
     * Empty: pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
