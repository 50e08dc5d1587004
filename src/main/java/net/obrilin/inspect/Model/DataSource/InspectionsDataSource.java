/*
 * Maps rows of the "inspections" SQLite table to and from Inspections objects. Each public method
 * calls open() to get the writable database from the shared HelperInspections instance, runs one
 * insert, query, update or delete, then calls close(), which leaves the connection open.
 * Single-row lookups build an object with cursorToInspection and return null when the match count
 * is not exactly one or an exception is caught. List methods hand back the live Cursor, so the
 * caller must close it. The three boolean fields are stored as 1/0 integers by objToValues and
 * read back by cursorToInspection.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Classes.InspectionRow;
import net.obrilin.inspect.Model.Helpers.HelperInspections;
import net.obrilin.inspect.Model.Materialization.Inspections;

public class InspectionsDataSource {
    private SQLiteDatabase database;
    private HelperInspections dbHelper;
    /**
     * Projection used by every query; cursorToInspection finds each column by name, so any column
     * it reads must be listed here.
     */
    private String[] allColumns = {"_id", "databaseId", "inspection_template_id", "parcel_id", "technician_id", "name", "photo_path_1", "photo_path_2", "photo_path_3", "x", "y", "x_gps", "y_gps", "datetime", "notified", "sync", "owner_visible"};
    private Context context;

    public InspectionsDataSource(Context applicationContext) {
        this.context = applicationContext;

        // The helper comes from getInstance rather than a new object; the database itself is only
        // fetched when open() runs.
        dbHelper = HelperInspections.getInstance(context);
    }

    /**
     * Synchronized so concurrent callers do not interleave the field assignment; each call
     * re-fetches the database and may throw SQLException, which every method below catches.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // The shared helper keeps the database open
    }

    /**
     * Stays false until open() has run at least once, since the database field starts null.
     */
    public boolean isOpen() {
        if (database != null) {
            return database.isOpen();
        }
        return false;
    }

    /**
     * The insert leaves out _id, so SQLite assigns it and the new row id is written back into the
     * same object that is returned. A failed insert returns -1, so id becomes -1; if an exception
     * is thrown instead, id keeps whatever value it had.
     */
    public Inspections createInspection(Inspections inspection) {
        try {
            open();

            long insertId = database.insert("inspections", null,
                    objToValues(inspection));
            inspection.id = insertId;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }

        return inspection;
    }

    public Inspections getInspection(long id) {
        Inspections inspection;
        Cursor cursor = null;
        try {
            open();

            // The id is a long concatenated into the WHERE text, so it can only form a numeric
            // comparison.
            String query = "_id = " + id;

            cursor = database.query("inspections", allColumns, query, null, null, null, null);
            // Zero rows and more than one row both lead to null, so a null result does not tell
            // the two cases apart.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                inspection = cursorToInspection(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            return null;
        } finally {
            // Runs on every exit path, including the early null returns inside try, so no cursor
            // is left open by this method.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return inspection;
    }

    /**
     * Matches the name exactly, including letter case; if several rows share the name, the
     * result is null.
     */
    public Inspections getInspectionFromName(String inspectionName) {
        Inspections inspection;
        Cursor cursor = null;
        try {
            open();

            // The name is bound through the "?" argument rather than concatenated, so quotes in it
            // need no escaping. A null name becomes the text "null" through String.valueOf and
            // matches only a row whose name is that word.
            String query = "name = ?";

            cursor = database.query("inspections", allColumns, query, new String[]{String.valueOf(inspectionName)}, null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                inspection = cursorToInspection(cursor);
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
            close();
        }
        return inspection;
    }

    public Inspections getInspectionFromDatabaseId(String databaseId) {
        Inspections inspection;
        Cursor cursor = null;
        try {
            open();

            // Long.parseLong throws on null or non-numeric text such as "12a"; the catch below
            // turns that into a null result, the same as "not found".
            String query = "databaseId = " + Long.parseLong(databaseId);

            cursor = database.query("inspections", allColumns, query, null, null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                inspection = cursorToInspection(cursor);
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
            close();
        }
        return inspection;
    }

    public void deleteInspection(long id) {
        try {
            open();

            // Removes only the row in this table; rows elsewhere that refer to this _id are left
            // in place.
            database.delete("inspections", "_id = " + id, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public Cursor getAllInspections() {
        try {
            open();

            // An empty selection adds no WHERE clause, so every row is returned, newest local _id
            // first. The caller owns and must close the returned cursor; null means the query
            // failed.
            String query = "";

            return database.query("inspections", allColumns, query, null, null, null, "_id DESC");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public Cursor getUnsyncInspections() {
        try {
            open();
            // Selects rows whose sync flag was written as 0, that is, those where inspection.sync
            // was false when saved.
            String query = "sync = 0";

            return database.query("inspections", allColumns, query, null, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public void updateInspection (Inspections inspection) {
        try {
            open();
            // The row is found by the local _id, and every other column is overwritten from the
            // object, so fields left unset on it replace the stored values. Failures are only
            // printed, not logged.
            String filter = "_id = " + inspection.id;
            database.update("inspections", objToValues(inspection), filter, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try {
            open();
            // A null WHERE clause deletes every row of the table.
            database.delete("inspections", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public Cursor getInspectionsFromTemplate(long inspection_template_id) {
        try {
            open();

            // Matches on the template id as stored in this table; newest local _id comes first and
            // the caller must close the cursor.
            String query = "inspection_template_id = " + inspection_template_id;

            return database.query("inspections", allColumns, query, null, null, null, "_id DESC");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public Cursor getInspectionsFromTemplateDatabaseId(long template_id, long technician_id) {
        try {
            open();

            String query = "";
            // A technician_id of 0 means "any technician". For example (5, 0) gives
            // "inspection_template_id = 5", while (5, 7) adds " AND technician_id = 7".
            if (technician_id == 0) {
                query = "inspection_template_id = " + template_id;
                return database.query("inspections", allColumns, query, null, null, null, "_id DESC");
            } else {
                query = "inspection_template_id = " + template_id + " AND technician_id = " + technician_id;
                return database.query("inspections", allColumns, query, null, null, null, "_id DESC");
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Reads whatever row the cursor is positioned on; the caller must move it to a valid row
     * first.
     */
    public Inspections cursorToInspection(Cursor cursor) {
        Inspections inspection = new Inspections();
        inspection.id = cursor.getLong(cursor.getColumnIndex("_id"));
        inspection.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        inspection.inspection_template_id = cursor.getLong(cursor.getColumnIndex("inspection_template_id"));
        inspection.parcel_id = cursor.getLong(cursor.getColumnIndex("parcel_id"));
        inspection.technician_id = cursor.getLong(cursor.getColumnIndex("technician_id"));
        inspection.name = cursor.getString(cursor.getColumnIndex("name"));
        inspection.photo_path_1 = cursor.getString(cursor.getColumnIndex("photo_path_1"));
        inspection.photo_path_2 = cursor.getString(cursor.getColumnIndex("photo_path_2"));
        inspection.photo_path_3 = cursor.getString(cursor.getColumnIndex("photo_path_3"));
        inspection.x = cursor.getString(cursor.getColumnIndex("x"));
        inspection.y = cursor.getString(cursor.getColumnIndex("y"));
        inspection.x_gps = cursor.getString(cursor.getColumnIndex("x_gps"));
        inspection.y_gps = cursor.getString(cursor.getColumnIndex("y_gps"));
        inspection.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

        // Only a stored 1 gives true; 0, any other number, or a NULL (read by getInt as 0) gives
        // false.
        int bool = cursor.getInt(cursor.getColumnIndex("notified"));
        if (bool == 1) inspection.notified = true;
        else inspection.notified = false;

        bool = cursor.getInt(cursor.getColumnIndex("sync"));
        if (bool == 1) inspection.sync = true;
        else inspection.sync = false;

        bool = cursor.getInt(cursor.getColumnIndex("owner_visible"));
        if (bool == 1) inspection.owner_visible = true;
        else inspection.owner_visible = false;

        return inspection;
    }

    /**
     * _id is never put into the values, so an insert always gets a fresh id and an update never
     * changes the key.
     */
    private ContentValues objToValues(Inspections inspection) {
        ContentValues values = new ContentValues();
        values.put("databaseId", inspection.databaseId);
        values.put("inspection_template_id", inspection.inspection_template_id);
        values.put("parcel_id", inspection.parcel_id);
        values.put("technician_id", inspection.technician_id);
        values.put("name", inspection.name);
        values.put("photo_path_1", inspection.photo_path_1);
        values.put("photo_path_2", inspection.photo_path_2);
        values.put("photo_path_3", inspection.photo_path_3);
        values.put("x", inspection.x);
        values.put("y", inspection.y);
        values.put("x_gps", inspection.x_gps);
        values.put("y_gps", inspection.y_gps);
        values.put("datetime", inspection.datetime);
        if (inspection.notified) values.put("notified", 1);
        else values.put("notified", 0);
        if (inspection.sync) values.put("sync", 1);
        else values.put("sync", 0);
        if (inspection.owner_visible) values.put("owner_visible", 1);
        else values.put("owner_visible", 0);

        return values;
    }

    /**
     * Keeps the last non-null photo path, checked in order 1, 2, 3. With only paths 1 and 2 set
     * the row shows path 2, and with none set it gets null. Coordinates and owner_visible are not
     * carried into the row.
     */
    public InspectionRow objToRow(Inspections inspection) {
        String photoPath = null;

        if (inspection.photo_path_1 != null) {
            photoPath = inspection.photo_path_1;
        }
        if (inspection.photo_path_2 != null) {
            photoPath = inspection.photo_path_2;
        }
        if (inspection.photo_path_3 != null) {
            photoPath = inspection.photo_path_3;
        }

        return new InspectionRow(inspection.id, inspection.databaseId, inspection.inspection_template_id, inspection.parcel_id, inspection.technician_id, inspection.name,
                inspection.datetime, inspection.notified, inspection.sync, photoPath);
    }
}
