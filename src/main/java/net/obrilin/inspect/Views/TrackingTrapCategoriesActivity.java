/*
 * Lists tracking trap categories and offers a floating action menu whose new-trap button opens
 * NewTrackingTrapMapActivity. The presenter is created first, and initUI then looks up the views
 * and registers this activity as the button's click listener. On every resume the presenter loads
 * the categories. Menu selections go to the presenter, whose result is returned to the framework.
 */
package net.obrilin.inspect.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import net.obrilin.inspect.Presenters.Implementations.TrackingTrapCategoriesPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingTrapCategoriesPresenter;
import net.obrilin.inspect.R;

public class TrackingTrapCategoriesActivity extends AppCompatActivity implements View.OnClickListener {

    ITrackingTrapCategoriesPresenter presenter;
    ListView lvTrackingTrapCategories;
    FloatingActionMenu fbMenuTrackingTrapCategories;
    FloatingActionButton fab_tracking_trap_categories_menu_new_trap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_trap_categories);
        // The presenter is created before initUI, so getLvTrackingTrapCategories returns null
        // until initUI has run.
        presenter =  new TrackingTrapCategoriesPresenterImpl(this);
        initUI();
    }

    private void initUI() {
        lvTrackingTrapCategories = (ListView)findViewById(R.id.lvTrackingTrapCategories);
        fbMenuTrackingTrapCategories = (FloatingActionMenu) findViewById(R.id.fbMenuTrackingTrapCategories);
        fab_tracking_trap_categories_menu_new_trap = (FloatingActionButton) findViewById(R.id.fab_tracking_trap_categories_menu_new_trap);
        fab_tracking_trap_categories_menu_new_trap.setOnClickListener(this);
        // This enables the Up arrow in the action bar, and presenter.onOptionsItemSelected is what
        // receives that press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public ListView getLvTrackingTrapCategories() {
        return lvTrackingTrapCategories;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the categories are fetched again when the user comes back from
        // NewTrackingTrapMapActivity.
        presenter.loadTrackingTrapCategories();
    }

    @Override
    public void onClick(View v) {
        // Only the new-trap button is registered with this listener in initUI, but the id check
        // keeps any other view from starting the map screen.
        if(v.getId() == R.id.fab_tracking_trap_categories_menu_new_trap){
            Intent i = new Intent();
            i.setClass(TrackingTrapCategoriesActivity.this, NewTrackingTrapMapActivity.class);
            startActivity(i);
        }
        // The floating menu is closed with animation after every click, so it is not still
        // expanded when the user returns from the map screen.
        fbMenuTrackingTrapCategories.close(true);
    }
}
