/*
 * Stores and reads the values entered for template fields during a tracking trap inspection, in
 * the tracking_trap_inspection_field_values table. Every public operation first calls open(),
 * which takes the writable database from the helper singleton, and ends with close(), which leaves
 * that shared connection open. Rows become TrackingTrapInspectionFieldValue objects through
 * cursorToTrackingTrapInspectionFieldValue and go back to column values through objToValues.
 * Failures are caught and logged, so callers see null or an id of -1 instead of an exception. The
 * two methods that return a Cursor leave it open for the caller to close.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperTrackingTrapInspectionFieldValues;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspectionFieldValue;

public class TrackingTrapInspectionFieldValuesDataSource {

    // Database fields
    private SQLiteDatabase database;
    private HelperTrackingTrapInspectionFieldValues dbHelper;
    /**
     * cursorToTrackingTrapInspectionFieldValue looks up each column by name with getColumnIndex,
     * so every column it reads must stay in this projection.
     */
    private String[] allColumns = { "_id",
            "databaseId",
            "tracking_trap_inspection_id",
            "tracking_trap_templates_field_id",
            "value"
    };

    private Context context;

    /**
     * Only stores the context and fetches the helper; no database is obtained until a method calls
     * open().
     */
    public TrackingTrapInspectionFieldValuesDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingTrapInspectionFieldValues.getInstance(context);
    }

    /**
     * Synchronized so concurrent callers do not interleave while reassigning the database field;
     * each data method calls it again, so the field is refreshed before every query or write.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    // The shared database stays open
    public void close() {
    }

    /**
     * False until open() has run at least once, because database starts out null.
     */
    public boolean isOpen() {
        if (database != null) {
            return database.isOpen();
        } else {
            return false;
        }
    }

    /**
     * The generated row id is written back into the passed object, which is returned in every
     * case. If the insert fails, insert returns -1 and id becomes -1. If an exception is thrown,
     * id is also set to -1.
     */
    public TrackingTrapInspectionFieldValue createTrackingTrapInspectionFieldValue(TrackingTrapInspectionFieldValue fieldValue) {
        try {
            open();

            // objToValues leaves out _id, so SQLite assigns a fresh row id; if the row cannot be
            // stored, insert returns -1 rather than throwing.
            long insertId = database.insert("tracking_trap_inspection_field_values", null,
                    objToValues(fieldValue));

            fieldValue.id = insertId;
        } catch (Exception e) {
            fieldValue.id = -1;
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }

        return fieldValue;
    }

    public TrackingTrapInspectionFieldValue getTrackingTrapInspectionFieldValue(long tracking_trap_inspection_field_value_id) {
        Cursor cursor = null;
        try {
            open();
            // Matches the row by its local _id, not by databaseId.
            cursor = database.query(
                    "tracking_trap_inspection_field_values",
                    allColumns,
                    "_id = " + tracking_trap_inspection_field_value_id,
                    null, null, null, null);


            // Exactly one row yields an object; zero rows and several rows both give null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                // The object is fully built before the finally block closes the cursor, so the
                // returned value does not depend on the cursor.
                return cursorToTrackingTrapInspectionFieldValue(cursor);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            // Runs on every exit path, including the returns inside the try block.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        // Reached only after an exception was caught and logged.
        return null;
    }

    public TrackingTrapInspectionFieldValue getTrackingTrapInspectionFieldValueFromTemplateField(long template_field_id, long tracking_trap_inspection_id){
        Cursor cursor = null;
        try {
            open();
            // For template field 7 and inspection 3 the selection becomes
            // tracking_trap_templates_field_id = 7 AND tracking_trap_inspection_id = 3; two
            // matching rows would make the method return null.
            cursor = database.query(
                    "tracking_trap_inspection_field_values",
                    allColumns,
                    "tracking_trap_templates_field_id = " + template_field_id + " AND tracking_trap_inspection_id = " + tracking_trap_inspection_id,
                    null, null, null, null);


            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                return cursorToTrackingTrapInspectionFieldValue(cursor);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return null;
    }

    public void deleteTrackingTrapInspectionFieldValue(long tracking_trap_inspection_field_value_id) {
        try {
            open();

            database.delete(
                    "tracking_trap_inspection_field_values",
                    "_id = " + tracking_trap_inspection_field_value_id,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public void deleteTrackingTrapInspectionFieldValuesFromInspection(long tracking_trap_inspection_id) {
        try {
            open();

            // Removes every field value recorded for one inspection in a single statement.
            database.delete(
                    "tracking_trap_inspection_field_values",
                    "tracking_trap_inspection_id = " + tracking_trap_inspection_id,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try {
            open();

            // A null where clause deletes every row in the table.
            database.delete(
                    "tracking_trap_inspection_field_values",
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public Cursor getAllTrackingTrapInspectionFiedValues() {
        Cursor cursor = null;
        try {
            open();

            // An empty selection adds no WHERE clause, so every row is returned; the cursor stays
            // open for the caller to close, and null means the query failed.
            cursor = database.query(
                    "tracking_trap_inspection_field_values",
                    allColumns,
                    "",
                    null, null, null, null);


            return cursor;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public Cursor getAllTrackingTrapInspectionFiedValuesFromInspection(long trackingTrapInspectionId) {
        Cursor cursor = null;
        try {
            open();

            // Same as the unfiltered query but limited to one inspection; the caller owns and
            // closes the cursor.
            cursor = database.query(
                    "tracking_trap_inspection_field_values",
                    allColumns,
                    "tracking_trap_inspection_id = " + trackingTrapInspectionId,
                    null, null, null, null);


            return cursor;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Expects the cursor to sit on a row and to carry the columns in allColumns; it reads that row
     * without moving the cursor.
     */
    public TrackingTrapInspectionFieldValue cursorToTrackingTrapInspectionFieldValue(Cursor cursor) {
        TrackingTrapInspectionFieldValue fieldValue = new TrackingTrapInspectionFieldValue();
        fieldValue.id = cursor.getLong(cursor.getColumnIndex("_id"));
        fieldValue.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        fieldValue.tracking_trap_templates_field_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_templates_field_id"));
        fieldValue.tracking_trap_inspection_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_inspection_id"));
        fieldValue.value = cursor.getString(cursor.getColumnIndex("value"));

        return fieldValue;
    }

    /**
     * Leaves out _id so that inserts get a new row id from SQLite.
     */
    private ContentValues objToValues(TrackingTrapInspectionFieldValue t) {
        ContentValues values = new ContentValues();
        values.put("databaseId", t.databaseId);
        values.put("tracking_trap_templates_field_id", t.tracking_trap_templates_field_id);
        values.put("tracking_trap_inspection_id", t.tracking_trap_inspection_id);
        values.put("value", t.value);

        return values;
    }

}
