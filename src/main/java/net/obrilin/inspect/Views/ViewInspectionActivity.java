/*
 * Shows one stored inspection without editing. onCreate binds the views, creates a presenter tied
 * to this activity and, when the launching intent carries an inspection id, asks the presenter to
 * load it. The presenter then pushes data back through the public setters and fills the table it
 * gets from getTblInspectionFields. Photo taps and menu selections go straight to the presenter,
 * so the presenter decides what they do.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.ViewInspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewInspectionPresenter;
import net.obrilin.inspect.R;

public class ViewInspectionActivity extends AppCompatActivity implements View.OnClickListener{

    // Variables related with presenter
    IViewInspectionPresenter presenter;

    // Variables related with UI
    private TextView tvInspectionTemplate,tvParcelName;
    private TableLayout tblInspectionFields;
    private ImageView ivPhoto1,ivPhoto2,ivPhoto3;
    private TextView tvNoPhotos;


    /**
     * Ids come from the launch intent. Both stay 0 when "inspection_id" is absent, and the
     * template id alone defaults to 0 when only it is missing.
     */
    long inspection_id, database_inspection_template_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_inspection);

        // The views are bound before loading starts, because loadInspectionData may call the
        // setters below, which dereference these fields.
        initUI();
        presenter = new ViewInspectionPresenterImpl(this);

        // Get the inspection data
        Intent mIntent = getIntent();
        // Without this extra nothing is loaded, and every view keeps its layout default.
        if (mIntent.hasExtra("inspection_id")){
            inspection_id = mIntent.getLongExtra("inspection_id",0);
            database_inspection_template_id = mIntent.getLongExtra("database_inspection_template_id",0);
            presenter.loadInspectionData(inspection_id,database_inspection_template_id);
        }

        // Lets the photos open file:// paths in the gallery, as the other photo screens do.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }


    private void initUI(){
        tvInspectionTemplate = (TextView) findViewById(R.id.tvInspectionTemplate);
        tvParcelName = (TextView) findViewById(R.id.tvParcelname);
        tblInspectionFields = (TableLayout) findViewById(R.id.tblInspectionFields);
        ivPhoto1 = (ImageView) findViewById(R.id.ivPhoto1);
        ivPhoto2 = (ImageView) findViewById(R.id.ivPhoto2);
        ivPhoto3 = (ImageView) findViewById(R.id.ivPhoto3);
        tvNoPhotos = (TextView) findViewById(R.id.tvNoPhotos);
        // All three photos share this activity as their listener. onClick tells them apart only
        // through the View it passes on to the presenter.
        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow arrives as a menu item in onOptionsItemSelected, where the presenter
            // handles it.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    public void setInspectionName(String inspection_name){
        setTitle(inspection_name);
    }

    public void setInspectionTemplate(String inpection_template){
        tvInspectionTemplate.setText(inpection_template);
    }

    public void setParcelName(String parcelName){tvParcelName.setText(parcelName);}

    public void setPhoto1(Bitmap btmIm){ivPhoto1.setImageBitmap(btmIm);}

    public void setPhoto2(Bitmap btmIm){ivPhoto2.setImageBitmap(btmIm);}

    public void setPhoto3(Bitmap btmIm){ivPhoto3.setImageBitmap(btmIm);}

    /**
     * This only ever shows the no-photos label. Passing true leaves the label's visibility as it
     * was, so the layout's initial state decides that case.
     */
    public void setHavePhotos(boolean doHave){
        if (!doHave)
            tvNoPhotos.setVisibility(View.VISIBLE);
    }

    /**
     * The table is exposed so the presenter can add field rows; this activity never adds rows
     * itself.
     */
    public TableLayout getTblInspectionFields(){return tblInspectionFields;}

    // Responds to photo view onClick events
    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_inspection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter's result is returned as is, so it decides which items, including the up
        // arrow, count as handled.
        return presenter.onOptionsItemSelected(item);
    }
}
