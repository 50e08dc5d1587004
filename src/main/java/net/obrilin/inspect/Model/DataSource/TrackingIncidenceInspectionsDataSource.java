/*
 * Persists inspection records in the tracking_incidence_inspections SQLite table and looks them up
 * by local _id, by name or by databaseId. It also lists all records and selects those whose sync
 * flag is 0. As in the grades source, each method calls open to take a writable database from a
 * shared helper, performs one statement, and logs and swallows exceptions. The notified, sync and
 * owner_visible flags are written as 1 or 0 by objToValues and read back as true only for 1.
 * Single-row lookups close their cursors, while the list methods return open cursors that the
 * caller must close.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Classes.TrackingIncidenceInspectionRow;
import net.obrilin.inspect.Model.Helpers.HelperTrackingIncidenceInspections;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;

public class TrackingIncidenceInspectionsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private HelperTrackingIncidenceInspections dbHelper;
    /**
     * Projection for every query; cursorToTrackingIncidenceInspection reads each of these names,
     * so removing one here would leave it unreadable there.
     */
    private String[] allColumns = { "_id", "databaseId",
            "name", "datetime", "technician_id",
            "parcel_id", "category_id", "notified",
            "owner_visible", "sync" };
    private Context context;

    public TrackingIncidenceInspectionsDataSource(Context c) {
        context = c;
        dbHelper = HelperTrackingIncidenceInspections.getInstance(context);
    }

    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Has no body, so the finally blocks that call it leave the handle from open untouched.
     */
    public void close() {
    }

    public boolean isOpen() {
        if( database != null ) return database.isOpen();
        else return false;
    }

    public TrackingIncidenceInspection createTrackingIncidenceInspection(TrackingIncidenceInspection toCreate) {

        try {
            open();
            // insert yields the new row id, or -1 if the row was not written, and that value is
            // stored on the passed object; after an exception the object is returned with its id
            // unchanged.
            long id = database.insert("tracking_incidence_inspections", null,
                    objToValues(toCreate));
            toCreate.id = id;
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }

        return toCreate;
    }

    public TrackingIncidenceInspection getTrackingIncidenceInspection(long id) {

        Cursor cursor = null;
        try {
            open();
            String selection = "_id = " + id;
            cursor = database.query("tracking_incidence_inspections",
                    allColumns, selection, null, null, null, null);

            // Exactly one row is required; zero or several rows, or an exception, end in null.
            if( cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                return cursorToTrackingIncidenceInspection(cursor);
            }
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if( cursor != null && !cursor.isClosed() ) cursor.close();
            close();
        }

        return null;
    }

    public TrackingIncidenceInspection getTrackingIncidenceInspectionFromName(String name) {

        Cursor cursor = null;
        try {
            open();
            // LIKE treats the argument as a pattern, so % and _ inside name act as wildcards and
            // ASCII letters compare without regard to case; if several rows then match, the count
            // check returns null.
            String selection = "name LIKE ?";
            cursor = database.query("tracking_incidence_inspections",
                    allColumns, selection, new String[]{ String.valueOf(name) }, null, null, null);

            if( cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                return cursorToTrackingIncidenceInspection(cursor);
            }
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if( cursor != null && !cursor.isClosed() ) cursor.close();
            close();
        }

        return null;
    }

    public TrackingIncidenceInspection getTrackingIncidenceInspectionFromDatabaseId(String id) {

        Cursor cursor = null;
        try {
            open();
            // parseLong takes only an optionally signed decimal number, e.g. "42" builds
            // "databaseId = 42"; text such as "abc" throws NumberFormatException, which is caught
            // so the method returns null.
            String selection = "databaseId = " + Long.parseLong(id);
            cursor = database.query("tracking_incidence_inspections",
                    allColumns, selection, null, null, null, null);

            if( cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                return cursorToTrackingIncidenceInspection(cursor);
            }
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if( cursor != null && !cursor.isClosed() ) cursor.close();
            close();
        }

        return null;
    }

    public void deleteTrackingIncidenceInspection(long id) {
        try {
            open();
            String where = "_id = " + id;
            database.delete("tracking_incidence_inspections", where, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public Cursor getAllTrackingIncidenceInspections() {
        Cursor cursor = null;

        try {
            open();
            String where = "";
            cursor = database.query("tracking_incidence_inspections",
                    allColumns, where, null, null, null, "_id DESC");
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            cursor = null;
        }

        return cursor;
    }

    public Cursor getUnsyncTrackingIncidenceInspections() {
        Cursor cursor = null;
        try {
            open();
            // objToValues always stores sync as 0 or 1, so this selects the rows saved with sync
            // false; the caller owns and closes the returned cursor.
            String selection = "sync = 0";
            cursor = database.query("tracking_incidence_inspections",
                    allColumns, selection, null, null, null, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            cursor = null;
        }

        return cursor;
    }

    public void updateTrackingIncidenceInspection(TrackingIncidenceInspection insp) {
        try {
            open();
            // Matches on the local _id; because objToValues omits _id, every other column is
            // overwritten and the key stays the same, and an id with no row updates nothing.
            String where = "_id = " + insp.id;
            database.update("tracking_incidence_inspections", objToValues(insp), where, null);

        } catch( Exception e ) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try {
            open();
            database.delete("tracking_incidence_inspections", null, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * The flag columns become true only when the stored integer is exactly 1; 0 or any other value
     * reads as false.
     */
    public TrackingIncidenceInspection cursorToTrackingIncidenceInspection(Cursor c) {
        TrackingIncidenceInspection insp = new TrackingIncidenceInspection();
        insp.id = c.getLong(c.getColumnIndex("_id"));
        insp.databaseId = c.getLong(c.getColumnIndex("databaseId"));
        insp.parcel_id = c.getLong(c.getColumnIndex("parcel_id"));
        insp.technician_id = c.getLong(c.getColumnIndex("technician_id"));
        insp.category_id = c.getLong(c.getColumnIndex("category_id"));
        insp.name = c.getString(c.getColumnIndex("name"));
        insp.datetime = c.getLong(c.getColumnIndex("datetime"));
        insp.notified = c.getInt(c.getColumnIndex("notified")) == 1;
        insp.sync = c.getInt(c.getColumnIndex("sync")) == 1;
        insp.owner_visible = c.getInt(c.getColumnIndex("owner_visible")) == 1;
        return insp;
    }

    /**
     * _id is omitted so that insert lets SQLite assign it and update keeps the existing key.
     */
    private ContentValues objToValues(TrackingIncidenceInspection insp) {
        ContentValues values = new ContentValues();
        values.put("databaseId", insp.databaseId);
        values.put("parcel_id", insp.parcel_id);
        values.put("category_id", insp.category_id);
        values.put("technician_id", insp.technician_id);
        values.put("name", insp.name);
        values.put("datetime", insp.datetime);
        if( insp.notified ) values.put("notified", 1);
        else values.put("notified", 0);
        if( insp.sync ) values.put("sync", 1);
        else values.put("sync", 0);
        if( insp.owner_visible ) values.put("owner_visible", 1);
        else values.put("owner_visible", 0);
        return values;
    }

    /**
     * Builds a display row from the stored fields, passing both float arguments as 0f and leaving
     * out parcel_id, technician_id and owner_visible.
     */
    public TrackingIncidenceInspectionRow objToRow(TrackingIncidenceInspection insp) {
        return new TrackingIncidenceInspectionRow(insp.id, insp.databaseId, insp.name, insp.datetime, 0f, 0f, insp.notified, insp.sync, insp.category_id);
    }
}
