/*
 * Shows a list of tracking templates. The views are built first, and then a presenter is created
 * with this activity. On every resume the activity asks the presenter to load the templates, and
 * it hands menu selections to the presenter.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.TrackingTemplatesPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTemplatesPresenter;
import net.obrilin.inspect.R;

public class TrackingTemplatesActivity extends AppCompatActivity {

    ITrackingTemplatesPresenter presenter;
    ListView lvTrackingTemplates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_templates);
        // initUI runs before the presenter is built, so the list view already exists when the
        // presenter's constructor receives this activity.
        initUI();
        presenter =  new TrackingTemplatesPresenterImpl(this);
    }

    private void initUI() {
        lvTrackingTemplates = (ListView)findViewById(R.id.lvTrackingTemplates);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no action bar, so this line
        // requires a theme that has one.
        actionBar.setTitle(R.string.tracking_templates);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public ListView getLvTrackingTemplates() {
        return lvTrackingTemplates;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only after creation, so the templates are
        // fetched again after a child screen closes.
        presenter.loadMultipointInspectionTemplates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu handling, including the Up arrow enabled in initUI, goes to the presenter, and
        // its return value is passed back to the framework.
        return presenter.onOptionsItemSelected(item);
    }
}
