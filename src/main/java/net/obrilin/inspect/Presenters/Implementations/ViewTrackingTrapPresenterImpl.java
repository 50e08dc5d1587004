/*
 * Builds the screen for a single tracking trap once the bound service connects. It opens the
 * shared data sources and reads the template, category and trap ids from the activity's bundle. It
 * then fills a table with a header of template field names, one row per inspection and a closing
 * row of incidence and severity figures. Numeric field values also feed one line series each in a
 * chart. The loaded template, trap and category stay in fields, and the click and menu handlers
 * read them, so those handlers rely on the first service connection having run the load.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionFieldValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspectionFieldValue;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplateField;
import net.obrilin.inspect.Presenters.Implementations.Base.ServicePresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IViewTrackingTrapPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.IncidenceSeverityCalculator;
import net.obrilin.inspect.Utils.RandomColors;
import net.obrilin.inspect.Views.NewTrackingTrapMapActivity;
import net.obrilin.inspect.Views.TrackingTrapInspectionActivity;
import net.obrilin.inspect.Views.ViewTrackingTrapActivity;
import net.obrilin.inspect.Views.ViewTrackingTrapInspectionImagesActivity;

/**
 * Presenter tied to one ViewTrackingTrapActivity, whose table, chart, labels and bundle it reads
 * and writes directly.
 */
public class ViewTrackingTrapPresenterImpl extends ServicePresenterImpl implements IViewTrackingTrapPresenter {
    private ViewTrackingTrapActivity viewTrackingTrapActivity;
    private TrackingTrapDataSource trackingTrapDataSource;
    private TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource;
    private TrackingTrapTemplatesFieldsDataSource trackingTrapTemplatesFieldsDataSource;
    private TrackingTrapInspectionDataSource trackingTrapInspectionDataSource;
    private TrackingTrapInspectionFieldValuesDataSource trackingTrapInspectionFieldValuesDataSource;
    private TrackingTrapCategoriesDataSource trackingTrapCategoriesDataSource;
    /**
     * Set by loadInspectionsData and null until the first service connection completes.
     */
    private TrackingTrapTemplate trackingTrapTemplate;
    /**
     * Also acts as the "already loaded" flag in serviceConnected.
     */
    private TrackingTrap trackingTrap;
    private TrackingTrapCategory trackingTrapCategory;
    public ViewTrackingTrapPresenterImpl(ViewTrackingTrapActivity activity) {
        super(activity);
        viewTrackingTrapActivity = activity;
        // Registers the ServiceConnection whose callbacks start the data load, so it must be set
        // before any binding happens.
        setEventService();

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setEventService() {
        super.setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                serviceConnected(className,service);
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
                serviceDisconnected(className);
            }
        });
    }

    /**
     * Keeps the inherited service reference, then loads the screen's data the first time only.
     */
    private void serviceConnected(ComponentName className, IBinder service) {
        try {
            boundedService = true;
            inspectService = ((InspectService.LocalBinder)service).getService();
            // A reconnection after a disconnect finds trackingTrap already set and skips the load,
            // so the table does not get its rows appended a second time.
            if (trackingTrap == null) {
                initDB();
                loadInspectionsData(viewTrackingTrapActivity.getInspectionBundle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the shared data sources from DatabaseSingleton. This must run before
     * loadInspectionsData, which uses all six. A failure here is printed, and the next null
     * dereference in serviceConnected lands in that method's catch.
     */
    private void initDB() {
        try {
            trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(viewTrackingTrapActivity);
            trackingTrapTemplatesFieldsDataSource = DatabaseSingleton.getTrackingTrapTemplatesFieldsDataSource(viewTrackingTrapActivity);
            trackingTrapInspectionDataSource = DatabaseSingleton.getTrackingTrapInspectionDataSource(viewTrackingTrapActivity);
            trackingTrapInspectionFieldValuesDataSource = DatabaseSingleton.getTrackingTrapInspectionFieldValuesDataSource(viewTrackingTrapActivity);
            trackingTrapCategoriesDataSource = DatabaseSingleton.getTrackingTrapCategoriesDataSource(viewTrackingTrapActivity);
            trackingTrapDataSource = DatabaseSingleton.getTrackingTrapDataSource(viewTrackingTrapActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the bound flag; loaded entities and built views are kept.
     */
    private void serviceDisconnected(ComponentName className) {
        boundedService = false;
    }

    @Override
    public void loadInspectionsData(Bundle bundle) {

        // Bundle.getLong returns 0 for an absent key, so a missing id reads as 0.
        long template_id = bundle.getLong("tracking_trap_template_id");
        long tracking_trap_id = bundle.getLong("tracking_trap_id");
        long tracking_trap_internal_id = bundle.getLong("tracking_trap_internal_id");
        long tracking_trap_category_id = bundle.getLong("tracking_trap_category_id");

        trackingTrapTemplate = trackingTrapTemplatesDataSource.getTrackingTrapTemplateFromDatabaseId(template_id);
        trackingTrapCategory = trackingTrapCategoriesDataSource.getTrackingTrapCategoryFromDatabaseId(tracking_trap_category_id);
        // A tracking_trap_id of 0 means the trap has no database id, so it is looked up by its
        // internal id instead. For example, ids 0 and 7 call getTrackingTrap(7), while ids 12 and
        // 7 use database id 12.
        if (tracking_trap_id == 0) {
            trackingTrap = trackingTrapDataSource.getTrackingTrap(tracking_trap_internal_id);
        } else {
            trackingTrap = trackingTrapDataSource.getTrackingTrapFromDatabaseId(tracking_trap_id);
        }


        // These labels assume all three lookups returned an entity.
        viewTrackingTrapActivity.setCategoryName(trackingTrapCategory.name);
        viewTrackingTrapActivity.setTemplateName(trackingTrapTemplate.name);
        viewTrackingTrapActivity.setTrapName(trackingTrap.name);
        viewTrackingTrapActivity.setTitle(trackingTrap.name);

        // Runs last because it needs trackingTrapTemplate and trackingTrap set above.
        populateInspections();

    }


    /**
     * Makes one text cell for the table. Bold cells use BOLD_ITALIC, each cell has 30 px of right
     * padding, and each gets a fresh id from generateViewId.
     */
    private TextView getInspectionColumn(String text, boolean bold) {
        TextView field = new TextView(viewTrackingTrapActivity);
        if (bold) field.setTypeface(field.getTypeface(), Typeface.BOLD_ITALIC);
        field.setPadding(0,0,30,0);
        field.setText(text);
        int generatedField = generateViewId();
        field.setId(generatedField);
        return field;
    }
    /**
     * Makes the images cell for one inspection: a 50×50 px gallery icon with 10 px vertical
     * margins. Tapping it opens the images screen with that inspection's id, which the listener
     * captures as a final parameter.
     */
    private ImageButton getInspectionViewImagesColumn(final long inspection_id) {
        ImageButton field = new ImageButton(viewTrackingTrapActivity);
        field.setImageDrawable(ContextCompat.getDrawable(viewTrackingTrapActivity, android.R.drawable.ic_menu_gallery));
        field.setBackground(ContextCompat.getDrawable(viewTrackingTrapActivity, android.R.color.transparent));

        field.setId(generateViewId());
        field.setScaleType(ImageButton.ScaleType.CENTER);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(50, 50);
        layoutParams.setMargins(0, 10, 0, 10);
        field. setLayoutParams(layoutParams);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(viewTrackingTrapActivity, ViewTrackingTrapInspectionImagesActivity.class);
                intent.putExtra("inspection_id", inspection_id);
                viewTrackingTrapActivity.startActivity(intent);
            }
        });
        return field;
    }
    /**
     * Builds the table in three passes over the cursors. The first pass writes a header from the
     * template fields, the second writes one row per inspection, and the third writes a summary
     * row. When numeric series exist, it then draws the chart.
     */
    private void populateInspections() {
        LayoutInflater inflater=LayoutInflater.from(viewTrackingTrapActivity);
        //inflate the layout for each new row
        TableLayout tlInspections = viewTrackingTrapActivity.getTlInspections();

        // Both maps are keyed by template field database id and hold entries only for numeric
        // fields.
        Map<Long,IncidenceSeverityCalculator> calculators = new HashMap<Long,IncidenceSeverityCalculator>();
        Map<Long,ChartDataSet> dataSets = new HashMap<Long,ChartDataSet>();
        // Keeps the template fields in cursor order, so every inspection row emits its cells in
        // the same column order as the header.
        List<TrackingTrapTemplateField> fieldsMapping = new ArrayList<TrackingTrapTemplateField>();
        Cursor trackingTrapTemplateFields = trackingTrapTemplatesFieldsDataSource.getAllInspectionsTemplateFieldsFromTemplate(trackingTrapTemplate.databaseId);
        if (trackingTrapTemplateFields != null && trackingTrapTemplateFields.moveToFirst()) {
            //create a new row and add it to the table
            TableRow trToAdd =(TableRow)inflater.inflate(R.layout.tracking_trap_inspection_row,tlInspections, false);
            trToAdd.setId(generateViewId());
            // Manual do-while over the cursor; moveToFirst above guarantees at least one row.
            for (; ; ) {
                TrackingTrapTemplateField f = trackingTrapTemplatesFieldsDataSource.cursorToTrackingTrapTemplateField(trackingTrapTemplateFields);
                // Only "int" and "float" fields get a calculator and a chart series. Other types
                // are shown but never aggregated.
                if (f.type.equals("int") || f.type.equals("float")) {
                    calculators.put(f.databaseId, new IncidenceSeverityCalculator());
                    dataSets.put(f.databaseId, new ChartDataSet(f.name));
                }
                fieldsMapping.add(f);
                //get a new field and populate it
                trToAdd.addView(getInspectionColumn(f.name, true));
                if (!trackingTrapTemplateFields.moveToNext()) break;
            }
            trackingTrapTemplateFields.close();
            // These three trailing headers match the observations, date and images cells added to
            // every inspection row.
            trToAdd.addView(getInspectionColumn(viewTrackingTrapActivity.getString(R.string.observations), true));
            trToAdd.addView(getInspectionColumn(viewTrackingTrapActivity.getString(R.string.date), true));
            trToAdd.addView(getInspectionColumn(viewTrackingTrapActivity.getString(R.string.images), true));
            //add the row to the table
            tlInspections.addView(trToAdd);
        } else if (trackingTrapTemplateFields != null) {
            trackingTrapTemplateFields.close();
        }
        Cursor inspections;
        // Uses the same rule as loadInspectionsData: a database id of 0 means the trap is queried
        // by its internal id.
        if (trackingTrap.databaseId == 0) {
           inspections  = trackingTrapInspectionDataSource.getTrackingTrapInspectionFromTemplateAndTrapInternalId(trackingTrapTemplate.databaseId,trackingTrap.id,0);
        } else {
            inspections = trackingTrapInspectionDataSource.getTrackingTrapInspectionFromTemplateAndTrap(trackingTrapTemplate.databaseId, trackingTrap.databaseId,0);
        }
        // Chart x value for each inspection. It advances only for inspections that produced a row,
        // so with inspections A (values), B (none) and C (values), A plots at x=1 and C at x=2.
        int counter = 1;
        if (inspections != null && inspections.moveToFirst()) {


            for (; ; ) {
                TrackingTrapInspection trackingTrapTemplateInspection = trackingTrapInspectionDataSource.cursorToTrackingTrapInspection(inspections);
                Cursor inspectionFieldValues = trackingTrapInspectionFieldValuesDataSource.getAllTrackingTrapInspectionFiedValuesFromInspection(trackingTrapTemplateInspection.id);

                TableRow trToAdd =(TableRow)inflater.inflate(R.layout.tracking_trap_inspection_row,tlInspections, false);
                trToAdd.setId(generateViewId());
                // An inspection with no field value rows gets no table row at all; the inflated
                // row is simply dropped.
                if (inspectionFieldValues != null && inspectionFieldValues.moveToFirst()) {

                    // Indexed by template field id; if two values share a field id, the later one
                    // wins.
                    Map<Long,TrackingTrapInspectionFieldValue> values = new HashMap<Long,TrackingTrapInspectionFieldValue>();
                    for (;;) {
                        TrackingTrapInspectionFieldValue f = trackingTrapInspectionFieldValuesDataSource.cursorToTrackingTrapInspectionFieldValue(inspectionFieldValues);

                        values.put(f.tracking_trap_templates_field_id,f);
                        if (!inspectionFieldValues.moveToNext()) break;
                    }
                    inspectionFieldValues.close();
                    for (TrackingTrapTemplateField f : fieldsMapping) {
                        // A field with no stored value gets an empty cell, which keeps later
                        // columns aligned with the header.
                        if (values.containsKey(f.databaseId)) {
                            TrackingTrapInspectionFieldValue v = values.get(f.databaseId);
                            trToAdd.addView(getInspectionColumn(v.value, false));
                        } else {
                            trToAdd.addView(getInspectionColumn("", false));
                        }
                        // Only non-empty values of numeric fields are counted. Text that does not
                        // parse throws NumberFormatException, which is not caught here and ends up
                        // in serviceConnected's catch.
                        if (calculators.containsKey(f.databaseId) && values.containsKey(f.databaseId) && !values.get(f.databaseId).value.isEmpty()) {
                            // The same value goes to the calculator as a double and to the chart
                            // as a float at x = counter.
                            calculators.get(f.databaseId).processValue(Double.parseDouble(values.get(f.databaseId).value));
                            dataSets.get(f.databaseId).addEntry(counter, Float.parseFloat(values.get(f.databaseId).value));
                        }
                    }
                    //add the values for the last components.
                    //observations
                    trToAdd.addView(getInspectionColumn(trackingTrapTemplateInspection.observations, false));
                    //date
                    trToAdd.addView(getInspectionColumn(Functions.getDate(trackingTrapTemplateInspection.datetime * 1000, "dd/MM/yyyy HH:mm"), false));
                    //images
                    if (trackingTrapTemplateInspection.getImagesCount() > 0) {
                        // The gallery button appears only when the inspection has images;
                        // otherwise a blank cell holds the column.
                        trToAdd.addView(getInspectionViewImagesColumn(trackingTrapTemplateInspection.id));
                    } else {
                        trToAdd.addView(getInspectionColumn("", false));
                    }
                    //add the row to the table
                    tlInspections.addView(trToAdd);
                    // Counted only here, after a row was actually added.
                    counter++;
                } else if (inspectionFieldValues != null) {
                    inspectionFieldValues.close();
                }

                // The inspections cursor stays open across the inner cursor's lifetime and is
                // closed only after this loop ends.
                if (!inspections.moveToNext()) break;
            }
            //do not close cursor until finish inspections
            inspections.close();

            //now add the calculations
            TableRow trToAdd =(TableRow)inflater.inflate(R.layout.tracking_trap_inspection_row,tlInspections, false);
            // Summary row, built only when at least one inspection exists. Each numeric column
            // shows incidence and severity as "I: n%" over "S: m%", and other columns stay blank.
            trToAdd.setId(generateViewId());
            for (TrackingTrapTemplateField f : fieldsMapping) {
                if (calculators.containsKey(f.databaseId)) {
                    IncidenceSeverityCalculator calc = calculators.get(f.databaseId);
                    trToAdd.addView(getInspectionColumn("I: " + calc.getIncidence() + "%\nS: " + calc.getSeverity() + "%",true));
                } else {
                    trToAdd.addView(getInspectionColumn("",false));
                }

            }
            // Blank cells under the observations and date columns.
            trToAdd.addView(getInspectionColumn("",false));
            trToAdd.addView(getInspectionColumn("",false));
            tlInspections.addView(trToAdd);
            // The chart is drawn only if the template has a numeric field. A charting failure
            // shows a toast but leaves the table already built.
            if (dataSets.size() > 0) {
                try {
                    printInspectionsDatasets(dataSets);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(viewTrackingTrapActivity,R.string.chart_load_error,Toast.LENGTH_SHORT).show();
                }
            }
        } else if (inspections != null) {
            inspections.close();
        }
    }

    /**
     * Turns each ChartDataSet into a dashed line series, one colour per series drawn from a single
     * RandomColors instance. Series follow the HashMap's iteration order, not template order. The
     * chart is made visible before its data is set.
     */
    private void printInspectionsDatasets(Map<Long,ChartDataSet> sets) {
        RandomColors colors = new RandomColors();
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineChart chart = viewTrackingTrapActivity.getChInspections();

        chart.setVisibility(View.VISIBLE);
        for (ChartDataSet set : sets.values()) {
            int color = colors.getColor();
            LineDataSet d = new LineDataSet(set.yVals, set.label);
            d.setColor(color);
            d.setCircleColor(color);
            // Draws 10-unit dashes with 5-unit gaps and a phase of 0.
            d.enableDashedLine(10, 5, 0);
            d.setLineWidth(1f);
            d.setCircleRadius(3f);
            // Fill alpha is on the 0–255 scale, so 65 is roughly a quarter opaque.
            d.setFillAlpha(65);
            d.setFillColor(color);
            d.setHighLightColor(Color.rgb(244, 117, 117));
            d.setDrawCircleHole(false);
            dataSets.add(d);
        }
        LineData data = new LineData(dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        chart.setData(data);
        XAxis xAxis = chart.getXAxis();
        // A granularity of 1 keeps axis labels on whole inspection indexes, matching the integer
        // counter used for x.
        xAxis.setGranularity(1.0f);
        xAxis.setAvoidFirstLastClipping(true);
        // Animates the x axis over 1500 ms.
        chart.animateX(1500);
        chart.getLegend().setForm(Legend.LegendForm.LINE);
    }

    /**
     * The location button opens the map screen for the trap's category, asks it to load traps and
     * passes the trap's internal id. It relies on the trap and category loaded on service
     * connection.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btUpdateLocation) {
            Intent intent = new Intent();
            intent.setClass(viewTrackingTrapActivity, NewTrackingTrapMapActivity.class);
            intent.putExtra("tracking_trap_category_id", trackingTrapCategory.databaseId);
            intent.putExtra("load_traps_on_load", true);
            intent.putExtra("current_trap_id", trackingTrap.id);
            viewTrackingTrapActivity.startActivity(intent);
        }
    }

    /**
     * Home acts as back. New inspection forwards this screen's bundle as "inspectionBundle" to the
     * inspection activity and then finishes this screen. The method returns false in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                viewTrackingTrapActivity.onBackPressed();
                break;
            case R.id.menu_tracking_trap_inspections_new:
                Bundle inspectionBundle = viewTrackingTrapActivity.getInspectionBundle();
                Intent intent = new Intent();
                intent.setClass(viewTrackingTrapActivity, TrackingTrapInspectionActivity.class);
                intent.putExtra("inspectionBundle",inspectionBundle);

                viewTrackingTrapActivity.startActivity(intent);
                viewTrackingTrapActivity.finish();
                break;
        }
        return false;
    }
    /**
     * Collects one numeric field's chart points under the field name as the series label.
     */
    private class ChartDataSet {
        public List<Entry> yVals = new ArrayList<Entry>();
        public String label;

        public ChartDataSet(String label) {
            this.label = label;
        }
        /**
         * Appends in call order. Since counter only grows, entries arrive with increasing x.
         */
        public void addEntry(float x, float y) {
            yVals.add(new Entry(x,y));

        }
    }


    /**
     * Static, so every instance of this presenter draws from the same sequence, which starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Lock-free id allocator. It reads the current value, computes the next one and retries
     * whenever another thread changed the counter in between. Ids stay in the range 1 to
     * 0x00FFFFFF. For example, when the counter holds 0x00FFFFFF, that value is returned and 1 is
     * stored.
     */
    private int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
