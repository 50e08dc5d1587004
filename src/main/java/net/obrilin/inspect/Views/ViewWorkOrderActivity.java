/*
 * Displays one work order. The activity binds its text fields and three container layouts, and a
 * presenter fills them through the setters and getters. The order id comes from the intent, and
 * the presenter reloads that order every time the activity starts, after its own onStart hook.
 * Clicks and menu selections are delegated to the presenter. An intent extra decides whether the
 * menu's new_it item is shown.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.ViewWorkOrderPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkOrderPresenter;
import net.obrilin.inspect.R;

public class ViewWorkOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvName;
    private TextView tvResponsible;
    private TextView tvDate;
    private TextView tvUrgent;
    private LinearLayout llUbications;
    private LinearLayout llTasks;
    private LinearLayout llResources;
    /**
     * 0 when the intent has no "tasks_work_order_id" extra; passed to loadWorkOrder on every
     * start.
     */
    private long tasks_work_order_id;
    private IViewWorkOrderPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_work_order);
        // Views are bound before the id is read and before the presenter is built, so the setters
        // have targets from the start.
        initUI();
        tasks_work_order_id = getIntent().getLongExtra("tasks_work_order_id", 0);
        presenter = new ViewWorkOrderPresenterImpl(this);
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvName = (TextView) findViewById(R.id.tvName);
        tvResponsible = (TextView) findViewById(R.id.tvResponsible);
        llUbications = (LinearLayout) findViewById(R.id.llUbications);
        llTasks = (LinearLayout) findViewById(R.id.llTasks);
        llResources = (LinearLayout) findViewById(R.id.llResources);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvUrgent = (TextView) findViewById(R.id.tvUrgent);
        setTitle(getString(R.string.view_work_order));
    }

    public void setName(String name){
        tvName.setText(name);
    }

    public void setResponsible(String responsible){
        tvResponsible.setText(responsible);
    }

    public void setDate(String date){
        tvDate.setText(date);
    }

    public void setUrgent(String urgent){
        tvUrgent.setText(urgent);
    }

    /**
     * The three containers go to the presenter, which adds the order's entries to them itself.
     */
    public LinearLayout getLlUbications() {
        return llUbications;
    }

    public LinearLayout getLlTasks() {
        return llTasks;
    }

    public LinearLayout getLlResources() {
        return llResources;
    }

    @Override
    public void onStart() {
        // The presenter hook runs before super in every lifecycle method here; only loadWorkOrder
        // waits until after super.onStart.
        presenter.onStart();
        super.onStart();
        // Runs on every start, not just the first, so returning from another screen reloads the
        // order.
        presenter.loadWorkOrder(tasks_work_order_id);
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
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter's result is returned directly, and that includes the up arrow enabled in
        // initUI.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_view_work_order, menu);
        // The item is made visible only when the starting intent set show_new_it_action to true;
        // otherwise it keeps the visibility the menu resource gives it.
        if(getIntent().getBooleanExtra("show_new_it_action", false)){
            MenuItem newIT = menu.findItem(R.id.menu_view_work_order_new_it);
            newIT.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
