/*
 * Stores the per-field values of tracking_inspection_grape_values rows, each linking a grape id
 * and a template field id to a text value, and converts them to and from
 * TrackingInspectionGrapeValue objects. Each operation calls open(), which puts the helper's
 * writable database in the shared database field; close() does nothing. Lookups by id, or by the
 * template field and grape pair, return an object only when exactly one row matches. Cursor
 * queries return all rows or one grape's rows, and the caller closes them. Deletes work by row id,
 * by grape, or on the whole table.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperTrackingInspectionGrapeValues;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;

public class TrackingInspectionGrapeValueDataSource {
    private SQLiteDatabase database;
    private HelperTrackingInspectionGrapeValues dbHelper;
    private Context context;

    /**
     * The projection for every query; cursorToTrackingInspectionGrapeValue reads these columns by
     * name, so each one it uses must be listed.
     */
    private String[] allColumns = { "_id",
            "databaseId",
            "tracking_inspection_grape_id",
            "tracking_templates_field_id",
            "value"};

    public TrackingInspectionGrapeValueDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingInspectionGrapeValues.getInstance(context);

    }
    /**
     * Synchronized and called at the start of every operation, so the database field is set before
     * any query runs.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Nothing to release; the database stays open between calls.
    }

    public boolean isOpen() {
        return (database != null) ? database.isOpen() : false;
    }

    /**
     * On success the object's id becomes the new row id, or -1 if insert could not write the row.
     * If an exception is thrown, the id is left as it was.
     */
    public TrackingInspectionGrapeValue createTrackingInspectionGrapeValue(TrackingInspectionGrapeValue trackingInspectionGrapeValue) {
        try {
            this.open();
            long insertId = database.insert("tracking_inspection_grape_values", null,
                    objToValues(trackingInspectionGrapeValue));
            trackingInspectionGrapeValue.id = insertId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
            this.close();
        }
        return trackingInspectionGrapeValue;
    }

    public TrackingInspectionGrapeValue getTrackingInspectionGrapeValue(long id) {
        Cursor cursor = null;
        try{
            this.open();
            cursor = database.query("tracking_inspection_grape_values",
                    allColumns, "_id = " + id,
                    null,
                    null, null, null);
            TrackingInspectionGrapeValue trackingInspectionGrapeValue=null;
            // Exactly one row is required; duplicates give null just like no match.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                trackingInspectionGrapeValue = cursorToTrackingInspectionGrapeValue(cursor);
            }
            return trackingInspectionGrapeValue;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
            return null;
        } finally {
            // Both branches call close(), so the only difference is whether the cursor still needs
            // closing.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
                this.close();
            }else{
                this.close();
            }
        }
    }

    /**
     * Both ids are longs and are joined into a numeric condition such as
     * "tracking_templates_field_id = 7 AND tracking_inspection_grape_id = 12"; duplicate rows for
     * that pair give null.
     */
    public TrackingInspectionGrapeValue getTrackingInspectionGrapeValueFromTemplateField(long templatefieldId, long trackingInspectioGrapeId) {
        Cursor cursor = null;
        try{
            this.open();
            cursor = database.query("tracking_inspection_grape_values",
                    allColumns, "tracking_templates_field_id = " + templatefieldId + " AND tracking_inspection_grape_id = " + trackingInspectioGrapeId,
                    null, null, null, null);
            TrackingInspectionGrapeValue trackingInspectionGrapeValue=null;
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                trackingInspectionGrapeValue = cursorToTrackingInspectionGrapeValue(cursor);
            }
            return trackingInspectionGrapeValue;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
            return null;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
                this.close();
            }else{
                this.close();
            }
        }
    }

    public void deleteTrackingInspectionGrapeValue(long id) {
        try{
            this.open();
            database.delete("tracking_inspection_grape_values","_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * Removes every value row belonging to one grape id in one statement; a grape with no values
     * is a no-op.
     */
    public void deleteTrackingInspectionGrapeValuesFromGrape(long id) {
        try{
            this.open();
            database.delete("tracking_inspection_grape_values","tracking_inspection_grape_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
            this.close();
        }
    }

    public void deleteAll() {
        try{
            this.open();
            // A null where clause deletes every row in the table.
            database.delete("tracking_inspection_grape_values",null,null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * An empty selection matches every row, in no stated order; the caller must close the cursor,
     * which is null if the query threw.
     */
    public Cursor getAllTrackingInspectionGrapeValues() {
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("tracking_inspection_grape_values",
                    allColumns, "", null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        }
        return cursor;
    }

    /**
     * Returns all value rows for one grape id; the caller closes the cursor.
     */
    public Cursor getAllTrackingInspectionGrapeFiedValuesFromGrape(long id) {
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("tracking_inspection_grape_values",
                    allColumns, "tracking_inspection_grape_id = " + id, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        }
        return cursor;
    }

    /**
     * Reads from the cursor's current row; the value is always read as a string, whatever type the
     * field holds.
     */
    public TrackingInspectionGrapeValue cursorToTrackingInspectionGrapeValue(Cursor cursor) {
        TrackingInspectionGrapeValue trackingInspectionGrapeValue = new TrackingInspectionGrapeValue();
        trackingInspectionGrapeValue.id = cursor.getLong(cursor.getColumnIndex("_id"));
        trackingInspectionGrapeValue.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        trackingInspectionGrapeValue.tracking_inspection_grape_id = cursor.getLong(cursor.getColumnIndex("tracking_inspection_grape_id"));
        trackingInspectionGrapeValue.tracking_templates_field_id = cursor.getLong(cursor.getColumnIndex("tracking_templates_field_id"));
        trackingInspectionGrapeValue.value = cursor.getString(cursor.getColumnIndex("value"));
        return trackingInspectionGrapeValue;
    }

    /**
     * Leaves _id out so SQLite assigns it on insert.
     */
    private ContentValues objToValues(TrackingInspectionGrapeValue trackingInspectionGrapeValue) {
        ContentValues values = new ContentValues();
        values.put("databaseId", trackingInspectionGrapeValue.databaseId);
        values.put("tracking_inspection_grape_id", trackingInspectionGrapeValue.tracking_inspection_grape_id);
        values.put("tracking_templates_field_id", trackingInspectionGrapeValue.tracking_templates_field_id);
        values.put("value", trackingInspectionGrapeValue.value);
        return values;
    }
}
