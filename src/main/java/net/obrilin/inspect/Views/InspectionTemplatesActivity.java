/*
 * Lists inspection templates with a count; the presenter fills both through
 * getLvInspectionTemplates and setNumInspections. The list is reloaded on every resume, and a
 * launch with source "login" also calls saveShowInspectionTemplates once in onCreate.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.InspectionTemplatesPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IInspectionTemplatesPresenter;
import net.obrilin.inspect.R;

public class InspectionTemplatesActivity extends AppCompatActivity {


    ListView lvInspectionTemplates; TextView tvNumInspections;
    IInspectionTemplatesPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_templates);

        presenter = new InspectionTemplatesPresenterImpl(this);

        initUI();

        Intent intent = getIntent();
        // A missing extra leaves "", so only an exact "login" source triggers the save call below.
        String logged = "";
        if(intent.hasExtra("source"))
            logged = intent.getStringExtra("source");
        if(logged.equals("login"))
            presenter.saveShowInspectionTemplates();

    }

    /**
     * Menu handling, including the up arrow enabled in initUI, is decided entirely by the
     * presenter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return presenter.onOptionsItemSelected(item);
    }

    private void initUI(){
        lvInspectionTemplates= (ListView) findViewById(R.id.lvInspectionTemplates);
        tvNumInspections = (TextView) findViewById(R.id.tvNumInspections);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public ListView getLvInspectionTemplates() {
        return lvInspectionTemplates;
    }

    /**
     * The int is shown as a number.
     */
    public void setNumInspections(int numInspections) {
        tvNumInspections.setText(String.valueOf(numInspections));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every return to the screen, so the list and count reflect changes made in other
        // screens.
        presenter.loadInspectionTemplates();

    }
}
