/*
 * Lists trap templates for a tracking category chosen earlier. The category arrives in the
 * "inspectionBundle" extra and is exposed through getCurrentBundle, alongside the list view. On
 * each resume the presenter is asked to load the templates, and menu selections are handed to it.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.TrackingTrapTemplatesPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapTemplatesPresenter;
import net.obrilin.inspect.R;

public class TrackingTrapTemplatesActivity extends AppCompatActivity {

    private Intent currentIntent;
    private Bundle bundleTrackingCategory;

    ITrackingTrapTemplatesPresenter presenter;
    ListView lvTrackingTrapTemplates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_trap_templates);
        // The presenter is built before initUI and before the bundle is read, so during its
        // constructor both getLvTrackingTrapTemplates and getCurrentBundle return null.
        presenter =  new TrackingTrapTemplatesPresenterImpl(this);
        initUI();
        currentIntent = getIntent();
        // Stays null if the launching intent carries no bundle under "inspectionBundle".
        bundleTrackingCategory = currentIntent.getBundleExtra("inspectionBundle");
    }

    private void initUI() {
        lvTrackingTrapTemplates = (ListView)findViewById(R.id.lvTrackingTrapTemplates);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public ListView getLvTrackingTrapTemplates() {
        return lvTrackingTrapTemplates;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which always comes after onCreate has set the list view and the
        // bundle.
        presenter.loadTrackingTrapTemplates();
    }

    public Bundle getCurrentBundle() {
        // Returns the bundle from the launching intent as received, or null when the intent had
        // none.
        return bundleTrackingCategory;
    }
}
