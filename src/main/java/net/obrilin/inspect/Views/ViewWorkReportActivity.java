/*
 * Displays one work report with approve and decline buttons. initUI binds the text fields, three
 * container layouts and the action row, and a presenter fills them through the setters and
 * getters. The presenter loads the report again on every start, using the id read from the intent.
 * Both buttons and menu selections go to the presenter. showActions is the only member that
 * changes the action row's visibility.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrilin.inspect.Presenters.Implementations.ViewWorkReportPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewWorkReportPresenter;
import net.obrilin.inspect.R;

public class ViewWorkReportActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvName;
    private TextView tvOtName;
    private TextView tvWorker;
    private TextView tvResponsible;
    private TextView tvDate;
    private TextView tvState;
    /**
     * Row holding bApprove and bDecline; only showActions changes its visibility in this class.
     */
    private LinearLayout llActions;
    private Button bApprove;
    private Button bDecline;
    private LinearLayout llUbications;
    private LinearLayout llTasks;
    private LinearLayout llResources;
    private TextView tvObservations;
    /**
     * 0 when the intent has no "tasks_work_report_id" extra; reused by every onStart.
     */
    private long tasks_work_report_id;
    private IViewWorkReportPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_work_report);
        // Views are bound before the presenter is built, so its setters and getters have targets.
        initUI();
        tasks_work_report_id = getIntent().getLongExtra("tasks_work_report_id", 0);
        presenter = new ViewWorkReportPresenterImpl(this);
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvName = (TextView) findViewById(R.id.tvName);
        tvOtName = (TextView) findViewById(R.id.tvOtName);
        tvWorker = (TextView) findViewById(R.id.tvWorker);
        tvResponsible = (TextView) findViewById(R.id.tvResponsible);
        llUbications = (LinearLayout) findViewById(R.id.llUbications);
        llTasks = (LinearLayout) findViewById(R.id.llTasks);
        llResources = (LinearLayout) findViewById(R.id.llResources);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvState = (TextView) findViewById(R.id.tvState);
        llActions = (LinearLayout) findViewById(R.id.llActions);
        bApprove = (Button) findViewById(R.id.bApprove);
        bDecline = (Button) findViewById(R.id.bDecline);
        tvObservations = (TextView) findViewById(R.id.tvObservations);

        // Both buttons share this activity's listener, which passes the clicked view to
        // presenter.onClick; the presenter has to tell them apart itself.
        bApprove.setOnClickListener(this);
        bDecline.setOnClickListener(this);

        setTitle("Veure IT");
    }

    public void setName(String name){
        tvName.setText(name);
    }

    public void setOtName(String otName){
        tvOtName.setText(otName);
    }

    public void setWorker(String worker){
        tvWorker.setText(worker);
    }

    public void setResponsible(String responsible){
        tvResponsible.setText(responsible);
    }

    public void setDate(String date){
        tvDate.setText(date);
    }

    public void setState(String state){
        tvState.setText(state);
    }

    /**
     * The three containers go to the presenter, which adds the report's entries to them itself.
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

    public void setObservations(String observations){
        tvObservations.setText(observations);
    }

    @Override
    public void onStart() {
        // The presenter hooks run before super throughout; only loadWorkReport waits until after
        // super.onStart.
        presenter.onStart();
        super.onStart();
        // Runs on every start, so the report is reloaded after returning from another screen.
        presenter.loadWorkReport(tasks_work_report_id);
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
        // The presenter's result is returned as is, including for the up arrow.
        return presenter.onOptionsItemSelected(item);
    }

    /**
     * Reveals the approve and decline row; nothing in this class hides it again.
     */
    public void showActions() {
        llActions.setVisibility(View.VISIBLE);
    }
}
