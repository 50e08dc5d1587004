/*
 * Shows one parcel and its stored field values. loadParcelData fetches the parcel by database id,
 * sets its name, then inflates one name/value row per field-value record and appends it to the
 * activity's LinearLayout. When the parcel has no field values, the activity is told through
 * parcelWithNoFields. Value views get ids from a static counter kept in this class.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsFieldsValuesDataSource;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Model.Materialization.ParcelFieldValue;
import net.obrilin.inspect.Presenters.Interfaces.IViewParcelPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.ViewParcel;

public class ViewParcelPresenterImpl implements IViewParcelPresenter{

    private ViewParcel viewParcelActivity;

    private ParcelsDataSource parcelsDataSource;
    private ParcelsFieldsValuesDataSource parcelsFieldsValuesDataSource;
    private Parcel currentParcel;
    /**
     * Static and shared by every instance of this class, separate from the counter in
     * ViewInspectionPresenterImpl; starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


    public ViewParcelPresenterImpl(ViewParcel activity) {

        viewParcelActivity = activity;
        initDB();
    }

    /**
     * A throw from DatabaseSingleton is printed and swallowed, leaving the failing source and any
     * after it null.
     */
    private void initDB(){
        try {
            parcelsDataSource = DatabaseSingleton.getParcelsDataSource(viewParcelActivity);
            parcelsFieldsValuesDataSource = DatabaseSingleton.getParcelsFieldsValuesDataSource(viewParcelActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadParcelData(long id) {
        LayoutInflater inflater = LayoutInflater.from(viewParcelActivity);
        // The field values are queried by the parcel's stored databaseId, not by the argument
        // directly.
        currentParcel = parcelsDataSource.getParcelFromDatabaseId(id);
        viewParcelActivity.setParcelName(currentParcel.name);
        Cursor parcelFields = parcelsFieldsValuesDataSource.getAllParcelFieldsFromParcel(currentParcel.databaseId);

        if(parcelFields != null){
            // With zero rows only the no-fields notice is shown, since moveToFirst below fails and
            // no row is added.
            if (parcelFields.getCount() == 0) {
                viewParcelActivity.parcelWithNoFields();
            }
        }

        if (parcelFields != null) {
            if (parcelFields.moveToFirst()) {
                do {
                    ParcelFieldValue AuxField = parcelsFieldsValuesDataSource.cursorToParcelFieldValue(parcelFields);
                    LinearLayout llViewParcel = viewParcelActivity.getLlViewParcel();
                    // Inflated with no parent, so the row's root layout_ attributes are not
                    // applied; the row then goes after any rows added by earlier calls.
                    View rowView = inflater.inflate(R.layout.parcel_field_value_row, null, false);
                    TextView tvFieldName = (TextView) rowView.findViewById(R.id.tvFieldName);
                    TextView tvFieldValue = (TextView) rowView.findViewById(R.id.tvFieldValue);
                    // A fresh id replaces the shared tvFieldValue id so each value view is
                    // distinct; the tag carries the field value's databaseId.
                    int mid = generateViewId();

                    tvFieldName.setText(AuxField.field_name);
                    tvFieldValue.setId(mid);
                    tvFieldValue.setTag(AuxField.databaseId);
                    tvFieldValue.setText(AuxField.field_value);

                    llViewParcel.addView(rowView);

                } while (parcelFields.moveToNext());
                parcelFields.close();
            }
        }

    }

    /**
     * Same compareAndSet loop as in ViewInspectionPresenterImpl: it returns the current value and
     * advances it, retrying if another thread moved it first. A value of 5 returns 5 and leaves 6,
     * while 0x00FFFFFF returns itself and wraps the counter to 1.
     */
    public int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Only home is handled, finishing with the shared-element return transition; false is
            // returned for any item.
            case (android.R.id.home):
                viewParcelActivity.supportFinishAfterTransition();
                break;
        }
        return false;
    }

}
