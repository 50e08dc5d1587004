/*
 * Displays one parcel. onCreate binds the views, creates a presenter tied to this activity and, if
 * the intent carries "database_parcel_id", asks the presenter to load that parcel. The presenter
 * writes the name through setParcelName, adds content to the layout returned by getLlViewParcel,
 * and calls parcelWithNoFields when there is nothing to list. Menu selections, including the up
 * arrow, are left to the presenter.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.ViewParcelPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewParcelPresenter;
import net.obrilin.inspect.R;

// Shows the parcel info in the screen

public class ViewParcel extends AppCompatActivity {

    // Variables related with presenter
    IViewParcelPresenter presenter;

    // Variables related with UI
    private TextView tvParcelname,tvStrParcel,tvParcelNoFields;
    private LinearLayout llViewParcel;

    // Variables related with the database
    long database_parcel_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_parcel);

        initUI(); // Initialize the UI elements
        presenter = new ViewParcelPresenterImpl(this);

        // Get the parcel data
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("database_parcel_id")){
            database_parcel_id = mIntent.getLongExtra("database_parcel_id",0);
            // Without the extra nothing loads, the title stays at the activity default and the
            // views keep their layout text.
            presenter.loadParcelData(database_parcel_id);
        }

    }

    private void initUI(){
        tvStrParcel = (TextView) findViewById(R.id.tvStrParcel);
        tvParcelname = (TextView) findViewById(R.id.tvParcelname);
        llViewParcel = (LinearLayout) findViewById(R.id.llViewParcel);
        tvParcelNoFields = (TextView) findViewById(R.id.tvParcelNoFields);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setParcelName(String strParcelName){
        // The name is shown twice, as the activity title and in the body text view.
        setTitle(strParcelName);
        tvParcelname.setText(strParcelName);
    }

    public LinearLayout getLlViewParcel(){
        return llViewParcel;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    public void parcelWithNoFields(){
        // This only shows the label; nothing here hides it again, so it stays visible for the rest
        // of the activity's life.
        tvParcelNoFields.setVisibility(View.VISIBLE);
    }

}
