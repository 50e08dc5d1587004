/*
 * Records a grape inspection by tallying taps on a 5x5 grid of percent buttons, or shows a saved
 * inspection read-only when started with a "view" extra. Each tap pushes a GrapeValue (percent
 * plus the last GPS fix) onto a deque whose head is always the newest reading. The button
 * counters, the highlighted button, the recent-readings line and the severity/incidence figures
 * are all rebuilt from that deque after each tap or undo. GPS updates keep currentLocation fresh,
 * and saving, loading and lifecycle work are handed to the presenter, which reads this state back
 * through the public getters.
 */
package net.obrilin.inspect.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.obrilin.inspect.Classes.GrapeValue;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;
import net.obrilin.inspect.Presenters.Implementations.Async.NotifyOwnerTrackingIncidenceWS;
import net.obrilin.inspect.Presenters.Implementations.TrackingIncidenceInspectionPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.ITrackingIncidenceInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.StringWithId;
import net.obrilin.inspect.Utils.ViewIdGenerator;

public class TrackingIncidenceInspectionActivity extends AppCompatActivity implements LocationListener, View.OnClickListener{
    /**
     * Newest reading at the head: onClick pushes to the front, and undo removes from the front, so
     * getFirst() is always the last tapped value.
     */
    Deque<GrapeValue> clickedGrapeValues =  new ArrayDeque<>();
    /**
     * Cached results of updateStatistics, in percent; they are also passed to the rows screen.
     */
    float incidence = 0;
    float severity = 0;
    /**
     * When true, onClick ignores taps and the save menu item is hidden; it is set only by
     * putViewMode.
     */
    boolean viewMode = false;
    Button btNotify,btUndo,btGuide,btViewRows;
    TableLayout tbLayoutGrapes;
    TextView tvCount,tvIncidence,tvSeverity,tvLastReadings;
    LinearLayout llBottomOptions,llBottomReadings, llBottomButtons;
    ITrackingIncidenceInspectionPresenter presenter;
    LocationManager locationManager;
    Location currentLocation;
    Spinner spParcels, spCategory;
    /**
     * Maps each grid percent, parsed from its label, to the id of its inflated button layout, so a
     * reading's percent can be turned back into its on-screen counter.
     */
    HashMap<Float, Integer> buttonsIds = new HashMap<>();
    /**
     * Set only from the intent in view mode; otherwise it keeps its default of 0, and the notify
     * dialog looks up the inspection by this id.
     */
    private long tracking_incidence_inspection_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_incidence_inspection);
        presenter = new TrackingIncidenceInspectionPresenterImpl(this);
        initUI();

        Intent intent = getIntent();

        // initUI has already run here, so the grid and spinners exist before putViewMode disables
        // them or the presenter fills them.
        if(intent.hasExtra("view")){
            putViewMode();
            tracking_incidence_inspection_id = intent.getLongExtra("tracking_incidence_inspection_id", 0);
            presenter.getInspection(tracking_incidence_inspection_id);
        }else{
            presenter.populateParcels(spParcels,0);
            presenter.populateCategories(spCategory,0);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle events are forwarded to the presenter after the framework call, so the
        // presenter sees the activity already in that state.
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        presenter.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        presenter.onResume();
        // GPS is checked again on every resume, so a user who returns from settings without
        // enabling it is prompted again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ){
            buildAlertMessageNoGps();
        }

    }

    private AlertDialog gpsAlert;

    private void buildAlertMessageNoGps() {
        if (gpsAlert != null && gpsAlert.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gpsDisabled)
                .setCancelable(true)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; the prompt has no negative button
                        // and can be dismissed by cancelling.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        gpsAlert = alert;
        alert.show();
    }



    /**
     * set event handling to the buttons
     * add the grape values buttons view to the table grid
     *
     */
    private void initUI(){
        tbLayoutGrapes = (TableLayout) findViewById(R.id.tbLayoutGrapes);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvIncidence = (TextView) findViewById(R.id.tvIncidence);
        tvSeverity =(TextView)  findViewById(R.id.tvSeverity);
        tvLastReadings = (TextView) findViewById(R.id.tvLastReadings);
        btUndo = (Button) findViewById(R.id.btUndo);
        btGuide = (Button) findViewById(R.id.btGuide);
        btViewRows = (Button) findViewById(R.id.btViewRows);
        btNotify = (Button) findViewById(R.id.btNotify);
        llBottomOptions = (LinearLayout) findViewById(R.id.llBottomOptions);
        llBottomReadings = (LinearLayout) findViewById(R.id.llBottomReadings);
        llBottomButtons = (LinearLayout) findViewById(R.id.llBottomButtons);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spParcels = (Spinner) findViewById(R.id.spParcels);

        // Add click listeners for all the buttons
        btNotify.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(TrackingIncidenceInspectionActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.notify_owner)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the stored inspection synchronously on the UI thread to
                                // get its databaseId for the notification request.
                                TrackingIncidenceInspection tii = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(TrackingIncidenceInspectionActivity.this).getTrackingIncidenceInspection(tracking_incidence_inspection_id);
                                NotifyOwnerTrackingIncidenceWS requestTask =new NotifyOwnerTrackingIncidenceWS(tii.databaseId, TrackingIncidenceInspectionActivity.this);
                                // The thread pool executor lets this request run alongside other
                                // AsyncTasks instead of queuing behind them on the serial
                                // executor.
                                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }})
                        .setNegativeButton(R.string.no, null).show();
            }
        });

        btUndo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        btGuide.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(TrackingIncidenceInspectionActivity.this, TrackingIncidenceInspectionGrapesGuideActivity.class);
                startActivity(intent);
            }
        });

        btViewRows.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Readings are sent oldest first as strings, together with the current statistics,
                // so the rows screen can show them without recomputing.
                intent.putExtra("clickedGrapeValues", (getClickedPercentsList()));
                intent.putExtra("severity", severity);
                intent.putExtra("incidence", incidence);
                intent.setClass(TrackingIncidenceInspectionActivity.this, TrackingIncidenceInspectionViewRowsActivity.class);
                startActivity(intent);
            }
        });
        //needs to match the grid matrix size
        String[] percentArray =  {"0","0.5","1","2","3","4","5","6","7","8","9","10","12","15","20","25","30","40","50","60","70","75","80","90","100"};
        //grape buttons matrix
        String[][] percentMatrix = new String[5][5];
        // Fills the matrix row by row, five per row: for example "5" is the seventh value (index
        // 6), so it lands at row 1, col 1.
        int row = 0;
        int col = 0;
        for(String value : percentArray){

            percentMatrix[row][col]=value;
            if(col==4){
                row++;
                col=0;
            }else{
                col++;
            }
        }

        for(int i=0;i< 5;i++) {
            TableRow tableRow = new TableRow(this);
            for (int j = 0; j < 5; j++) {
                //add the button with its textview to the row
                View LLGrapeButton = getLayoutInflater().inflate(R.layout.grape_inspection_button, tableRow, false);
                TextView textView = LLGrapeButton.findViewById(R.id.tvTotalGrapes);
                textView.setText("0");
                Button btNewGrape = LLGrapeButton.findViewById(R.id.btNewGrape);
                btNewGrape.setText(percentMatrix[i][j]);
                btNewGrape.setOnClickListener(this);
                // viewMode is still false here because onCreate calls initUI before putViewMode,
                // so the check in onClick is what blocks taps in view mode.
                btNewGrape.setClickable(!viewMode);
                btNewGrape.setFocusable(!viewMode);
                // The id goes on the inflated layout, not on the inner Button, so a lookup through
                // buttonsIds yields the container holding both the button and its counter.
                LLGrapeButton.setId(ViewIdGenerator.generateViewId());
                tableRow.addView(LLGrapeButton);
                // The key is the parsed float of the label; later lookups succeed only if
                // GrapeValue.percent holds the same parsed value.
                buttonsIds.put(Float.valueOf(percentMatrix[i][j]), LLGrapeButton.getId());
            }
            tbLayoutGrapes.addView(tableRow);
        }

        tbLayoutGrapes.setStretchAllColumns(true);


        // Start listening for GPS events
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location updates start only when GPS is on and fine-location permission is already
        // granted, or once it is granted from the prompt; otherwise currentLocation stays null
        // until onLocationChanged sets it.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            buildAlertMessageNoGps();
        }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }else{
            // Asks for GPS fixes every 1000 ms with a minimum distance of 0, so any movement or
            // time step refreshes the location.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            // Seeds currentLocation with the last cached fix, which may be null, so that taps made
            // before the first update still get a position.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }


        //setting home as back button
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onProviderEnabled( String provider ) {}

    @Override
    public void onProviderDisabled( String provider ) {}

    @Override
    public void onLocationChanged(Location location) {
        // Every new GPS fix replaces the stored one, and onClick reads it at tap time.
        this.currentLocation = location;
    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Round a double number to 2 decimal places
     * @param val number to be rounded
     * @return a string representing the number rounded
     */
    String roundOffTo2DecPlaces(double val) {
        // String.format without a Locale uses the device default, so the decimal separator may be
        // a comma.
        return String.format("%.2f", val);
    }

    void setLastClickedButtonStyle(View v){
        Button btNewGrape = v.findViewById(R.id.btNewGrape);

        // Highlights the given button layout as the most recent reading; only one button should be
        // highlighted at a time.
        btNewGrape.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.shape_grape_button_blue));
    }

    void resetButtonStyle(View v){
        Button btNewGrape = v.findViewById(R.id.btNewGrape);

        btNewGrape.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.shape_grape_button));
    }


    /**
     * update the last 5 clicked grape values readings
     */
    void updateLastReadings(){
        // Iterates from the head, so the text lists readings newest first, at most five, e.g.
        // "20%, 0%, 10%".
        Iterator<GrapeValue> iterator = clickedGrapeValues.iterator();
        List<String> last5gv = new ArrayList<>();
        for(int i = 0;iterator.hasNext() && i<5;i++){
            GrapeValue gv = iterator.next();
            last5gv.add(gv.percent+"%");
        }
        String text = TextUtils.join(", ", last5gv);
        tvLastReadings.setText(text);
    }

    /**
     * Update the UI for the whole inspection readings
     * clicked grape values count, incidende and severity
     */
    public void updateStatistics(){
        // Severity is the mean percent over all readings; incidence is the share of non-zero
        // readings. Example: readings 0, 10 and 20 give a sum of 30, so severity is 10.00%, and
        // two of three are non-zero, so incidence is 66.67%.
        int gvSize =clickedGrapeValues.size();
        int nonZeroCounter = 0;
        float sumValues = 0;
        for(GrapeValue gv: clickedGrapeValues){
            if(gv.percent!=0){
                nonZeroCounter++;
            }
            sumValues=sumValues+gv.percent;
        }

        // The guard avoids dividing by zero when there are no readings.
        if(gvSize>0){
            //the grape percent average over all the inspection readings
            severity = sumValues/gvSize;
            //the incident rate over all the inspection readings
            incidence = ((float)nonZeroCounter/gvSize)*100;
        }else{
            severity = 0;
            incidence = 0;
        }

        tvCount.setText(String.valueOf(clickedGrapeValues.size()));
        tvSeverity.setText(roundOffTo2DecPlaces(severity)+"%");
        tvIncidence.setText(roundOffTo2DecPlaces(incidence)+"%");

    }

    /**
     * Remove the last clicked grape object(from the deque)
     */
    void undo(){
        View currentView;
        // Does nothing on an empty deque apart from refreshing the labels.
        if(clickedGrapeValues.size()>0) {
            //remove from list
            GrapeValue grapeValue = clickedGrapeValues.removeFirst();
            //update the view count
            currentView = findViewById(buttonsIds.get(grapeValue.percent));
            TextView textView = currentView.findViewById(R.id.tvTotalGrapes);
            // The counter is held only in the TextView, so it is parsed, decremented and written
            // back.
            int count = Integer.valueOf(textView.getText().toString());
            count--;
            textView.setText(String.valueOf(count));
            //reset the button style to unselected
            resetButtonStyle(currentView);
        }
        // After removal the new head is the previous reading, so its button takes back the
        // highlight.
        if (clickedGrapeValues.size()>0) {
            //select the latest clicked button
            setLastClickedButtonStyle(findViewById(buttonsIds.get(clickedGrapeValues.getFirst().percent)));
        }
        //update UI
        updateLastReadings();
        updateStatistics();

    }

    /**
     * Get all the grape % values from the inspection
     *
     * @return an array of the values
     */
    private String [] getClickedPercentsList() {
        List<String> gvList = new ArrayList<>();
        // A descending iterator starts at the tail, so the array runs oldest to newest, the
        // reverse of the last-readings line.
        Iterator<GrapeValue> iterator = clickedGrapeValues.descendingIterator();
        while(iterator.hasNext()){
            gvList.add(String.valueOf(iterator.next().percent));
        }

        String rowValues [] = new String[gvList.size()];

        return gvList.toArray(rowValues);
    }

    @Override
    public void onClick(View v) {
        if(!viewMode) {
            int totalGrapes;
            float selectedPercentRate;

            // The tapped Button's parent is the inflated grape layout, which also holds the
            // counter TextView for the same percent.
            View parent = (View)v.getParent();
            Button btNewGrape=(Button)parent.findViewById(R.id.btNewGrape);
            TextView textView =(TextView)parent.findViewById(R.id.tvTotalGrapes);

            totalGrapes = Integer.valueOf((textView.getText()).toString());
            selectedPercentRate = Float.parseFloat((btNewGrape.getText()).toString());
            // Without a GPS fix the LatLng keeps its default coordinates and the reading is still
            // recorded.
            LatLng location = new LatLng();

            if(currentLocation!=null){
                location.setLatitude(currentLocation.getLatitude());
                location.setLongitude(currentLocation.getLongitude());
            }

            //increase total and update button
            totalGrapes++;

            //reset previous clicked button UI
            if(clickedGrapeValues.size()>0) {
                // The old head's button must lose its highlight before the push, because
                // afterwards getFirst() returns the new reading.
                resetButtonStyle(findViewById(buttonsIds.get(clickedGrapeValues.getFirst().percent)));
            }

            //add to queue
            clickedGrapeValues.push(new GrapeValue(selectedPercentRate,location));
            //update UI
            textView.setText(String.valueOf(totalGrapes));
            setLastClickedButtonStyle(v);
            updateLastReadings();
            updateStatistics();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.menu_tracking_incidence_inspection,menu);
        if(viewMode){
            // In view mode the inspection is read-only, so the save action is removed from the
            // inflated menu.
            menu.findItem(R.id.menu_tracking_incidence_inspections_save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // All menu actions, including home and save, are decided by the presenter.
        return presenter.onOptionsItemSelected(item);
    }

    public Deque<GrapeValue> getClickedGrapeValues() {
        // Returns the live deque rather than a copy, so callers that change it also change what
        // the statistics are computed from.
        return clickedGrapeValues;
    }

    void putViewMode(){
        viewMode = true;
        // INVISIBLE keeps the option bar's space in the layout, while GONE removes the readings
        // bar entirely.
        llBottomOptions.setVisibility(View.INVISIBLE);
        llBottomReadings.setVisibility(LinearLayout.GONE);
        if(viewMode){
            setTitle(R.string.view_tracking);
            spCategory.setEnabled(false);
            spParcels.setEnabled(false);
        }else{
            setTitle(R.string.new_tracking_percent);
        }
    }

    /**
     * Shows the bottom bar that holds the notify-owner button, which is hidden otherwise.
     */
    public void showNotifyOwner(){
        llBottomButtons.setVisibility(View.VISIBLE);
    }

    public HashMap<Float, Integer> getButtonsIds() {
        return buttonsIds;
    }

    public long getCurrentCategoryId(){
        long categoryId = 0;
        // The spinner items are StringWithId; 0 is returned when nothing is selected.
        StringWithId stringWithId = (StringWithId) spCategory.getSelectedItem();
        if(stringWithId != null){
            categoryId = stringWithId.id;
        }
        return categoryId;
    }

    public long getCurrentParcelId(){
        long parcelId = 0;
        StringWithId stringWithId = (StringWithId) spParcels.getSelectedItem();
        if(stringWithId != null){
            parcelId = stringWithId.id;
        }
        return parcelId;
    }

    public Spinner getSpParcels() {
        return spParcels;
    }

    public Spinner getSpCategory() {
        return spCategory;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }
}
