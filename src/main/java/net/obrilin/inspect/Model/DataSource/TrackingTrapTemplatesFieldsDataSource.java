/*
 * Stores and reads template field rows in the SQLite table tracking_trap_templates_fields,
 * converting between TrackingTrapTemplateField objects and rows through objToValues and
 * cursorToTrackingTrapTemplateField. Every operation first calls open, which takes the writable
 * database from the shared helper instance, and catches and logs exceptions instead of throwing
 * them. Because close has an empty body, the database stays open after each call, which keeps the
 * cursors returned by the two list queries readable. Callers must close those cursors themselves.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperTrackingTrapTemplatesFields;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplateField;

public class TrackingTrapTemplatesFieldsDataSource {
    private SQLiteDatabase database;
    private Context context;
    private HelperTrackingTrapTemplatesFields dbHelper;
    /**
     * Projection used by every query here; cursorToTrackingTrapTemplateField looks columns up by
     * name, so each column it reads must appear in this list.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "available_values",
            "name",
            "type",
            "tracking_trap_template_id",
            "sort_order",

            "threshold_max",
            "threshold_min",
            "threshold_between_tracking"

    };

    public TrackingTrapTemplatesFieldsDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingTrapTemplatesFields.getInstance(context);
    }

    /**
     * Reassigns the field on every call; synchronized on this instance, so concurrent open calls
     * assign it one at a time.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
    }

    /**
     * Reports false before the first open, while the field is still null.
     */
    public boolean isOpen() {
        if (this.database != null) {
            return this.database.isOpen();
        }
        return false;
    }

    public TrackingTrapTemplateField createTrackingTrapTemplateField(TrackingTrapTemplateField em) {
        try {
            open();
            // insert returns -1 instead of throwing when the row cannot be written, so on such a
            // failure em.id becomes -1; otherwise the new row ID is copied into em.id.
            long insertId = database.insert("tracking_trap_templates_fields", null, objToValues(em));
            em.id = insertId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
        return em;
    }

    public TrackingTrapTemplateField getTrackingTrapTemplateField(long _id) {
        Cursor cursor = null;
        try {

            open();
            cursor = database.query("tracking_trap_templates_fields",
                    allColumns, "_id" + " = " + _id, null,
                    null, null, null);
            // Zero matches and more than one match both yield null, as does any exception; the
            // finally block closes the cursor on every path, after the returned object has already
            // been built.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                return cursorToTrackingTrapTemplateField(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }
    }

    public TrackingTrapTemplateField getTrackingTrapTemplateFieldFromDatabaseId(long databaseID) {
        Cursor cursor = null;
        try {
            open();
            // Same lookup as getTrackingTrapTemplateField but matched on databaseId, so a
            // databaseId shared by two rows returns null rather than either row.
            cursor = database.query("tracking_trap_templates_fields",
                    allColumns, "databaseId" + " = " + databaseID, null,
                    null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                return cursorToTrackingTrapTemplateField(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }

    }

    public void deleteTrackingTrapTemplateField(long _id) {
        try {
            open();
            database.delete("tracking_trap_templates_fields", "_id"
                    + " = " + _id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }




    /**
     * Returns a cursor over all rows, or null if opening or querying throws; the caller owns the
     * cursor and must close it.
     */
    public Cursor getAllInspectionsTemplateFields() {
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("tracking_trap_templates_fields",
                    allColumns, "", null, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return cursor;
    }

    /**
     * Rows for one template come back ordered by sort_order ascending, e.g. sort orders 3, 1, 2
     * are read as 1, 2, 3; the result is null on error, and the caller closes the cursor.
     */
    public Cursor getAllInspectionsTemplateFieldsFromTemplate(long template_id) {
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("tracking_trap_templates_fields",
                    allColumns, "tracking_trap_template_id" + " = " + template_id, null, null, null,
                    "sort_order");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return cursor;
    }

    public void deleteAll() {
        try {
            open();
            database.delete("tracking_trap_templates_fields", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Expects the cursor already positioned on a row and built from a projection holding every
     * column named here; getColumnIndex returns -1 for a missing column, which makes that read
     * fail.
     */
    public TrackingTrapTemplateField cursorToTrackingTrapTemplateField(Cursor cursor) {
        TrackingTrapTemplateField gm = new TrackingTrapTemplateField();
        gm.id = cursor.getLong(cursor.getColumnIndex("_id"));
        gm.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        gm.tracking_trap_template_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_template_id"));
        gm.name = cursor.getString(cursor.getColumnIndex("name"));
        gm.type = cursor.getString(cursor.getColumnIndex("type"));
        gm.available_values = cursor.getString(cursor.getColumnIndex("available_values"));
        gm.sort_order = cursor.getLong(cursor.getColumnIndex("sort_order"));
        gm.threshold_max = cursor.getString(cursor.getColumnIndex("threshold_max"));
        gm.threshold_min = cursor.getString(cursor.getColumnIndex("threshold_min"));
        gm.threshold_between_tracking = cursor.getString(cursor.getColumnIndex("threshold_between_tracking"));
        return gm;
    }

    /**
     * Leaves _id out, so these values never set the row key; all other fields are written as they
     * stand, nulls included.
     */
    private ContentValues objToValues(TrackingTrapTemplateField tr) {
        ContentValues args = new ContentValues();
        args.put("databaseId", tr.databaseId);
        args.put("tracking_trap_template_id", tr.tracking_trap_template_id);
        args.put("name", tr.name);
        args.put("type", tr.type);
        args.put("available_values", tr.available_values);
        args.put("sort_order", tr.sort_order);
        args.put("threshold_max", tr.threshold_max);
        args.put("threshold_min", tr.threshold_min);
        args.put("threshold_between_tracking", tr.threshold_between_tracking);
        return args;
    }
}
