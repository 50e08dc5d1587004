/*
 * Stores and reads grade records in the tracking_incidence_grades SQLite table, each tied to an
 * inspection id and carrying two GPS strings and a numeric grade. Every operation first calls open
 * to fetch a writable database from a shared helper instance, runs one insert, query or delete,
 * and logs any exception instead of throwing it. objToValues and cursorToTrackingIncidenceGrades
 * convert between the object and a table row. The single-row reader closes its cursor itself,
 * while the two list readers hand an open cursor to the caller.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperTrackingIncidenceGrades;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceGrades;

public class TrackingIncidenceGradesDataSource {

    // Database fields
    private SQLiteDatabase database;
    private HelperTrackingIncidenceGrades dbHelper;
    /**
     * Projection used by every query here; cursorToTrackingIncidenceGrades looks each column up by
     * these names, so a column dropped from this list would not be found there.
     */
    private String[] allColumns = { "_id", "databaseId", "tracking_incidence_inspection_id",
            "gps_x", "gps_y", "grade" };
    private Context context;

    public TrackingIncidenceGradesDataSource(Context c) {
        context = c;
        dbHelper = HelperTrackingIncidenceGrades.getInstance(context);
    }

    /**
     * A handle is fetched again at the start of each operation and kept in the field, so isOpen
     * reports on the last handle obtained; synchronized guards only this assignment.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Has no body, so the finally blocks that call it leave the database handle from open as it
     * was.
     */
    public void close() {
    }

    public boolean isOpen() {
        if( database != null ) return database.isOpen();
        else return false;
    }

    public TrackingIncidenceGrades createTrackingIncidenceGrade(TrackingIncidenceGrades toCreate) {

        try {
            open();
            // insert returns the new row id, or -1 when the row could not be written, and either
            // value is copied onto the passed object; if an exception is thrown instead, the
            // object comes back with its id unchanged.
            long id = database.insert("tracking_incidence_grades", null,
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

    public TrackingIncidenceGrades getTrackingIncidenceGrade(long id) {

        Cursor cursor = null;
        try {
            open();
            String selection = "_id = " + id;
            cursor = database.query("tracking_incidence_grades",
                    allColumns, selection, null, null, null, null);

            // Only exactly one match yields an object; no match or several matches fall through to
            // null, as does any exception.
            if( cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                // The row is mapped before the finally block closes the cursor, so the returned
                // object is complete by the time the cursor is released.
                return cursorToTrackingIncidenceGrades(cursor);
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

    public void deleteTrackingIncidenceGrade(long id) {
        try {
            open();
            String where = "_id = " + id;
            database.delete("tracking_incidence_grades", where, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }

    }

    public void deleteTrackingIncidenceGradessFromInspection(long insp_id) {
        try {
            open();
            // Removes every grade of one inspection, e.g. insp_id 7 builds
            // "tracking_incidence_inspection_id = 7"; when no row matches, nothing is deleted.
            String where = "tracking_incidence_inspection_id = " + insp_id;
            database.delete("tracking_incidence_grades", where, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try {
            open();
            database.delete("tracking_incidence_grades", null, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * There is no finally block here: the returned cursor stays open and the caller must close it,
     * and null is returned if the query throws.
     */
    public Cursor getAllTrackingIncidenceGrades() {
        Cursor cursor = null;

        try {
            open();
            String where = "";
            cursor = database.query("tracking_incidence_grades",
                    allColumns, where, null, null, null, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            cursor = null;
        }

        return cursor;

    }

    /**
     * Same contract as the full listing, limited to one inspection's grades; the caller closes the
     * cursor, and null means the query failed.
     */
    public Cursor getAllTrackingIncidenceGradesFromInspection(long insp_id) {
        Cursor cursor = null;

        try {
            open();
            String where = "tracking_incidence_inspection_id = " + insp_id;
            cursor = database.query("tracking_incidence_grades",
                    allColumns, where, null, null, null, null);
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            cursor = null;
        }

        return cursor;

    }

    /**
     * Maps only the cursor's current row, so the caller must position the cursor first; it is
     * public so callers iterating the list cursors can convert each row.
     */
    public TrackingIncidenceGrades cursorToTrackingIncidenceGrades(Cursor c) {
        TrackingIncidenceGrades grade = new TrackingIncidenceGrades();
        grade.id = c.getLong(c.getColumnIndex("_id"));
        grade.databaseId = c.getLong(c.getColumnIndex("databaseId"));
        grade.tracking_incidence_inspection_id = c.getLong(c.getColumnIndex("tracking_incidence_inspection_id"));
        grade.grade = c.getDouble(c.getColumnIndex("grade"));
        grade.gps_x = c.getString(c.getColumnIndex("gps_x"));
        grade.gps_y = c.getString(c.getColumnIndex("gps_y"));

        return grade;
    }

    /**
     * _id is left out so SQLite assigns it on insert.
     */
    private ContentValues objToValues(TrackingIncidenceGrades grade) {
        ContentValues values = new ContentValues();
        values.put("databaseId", grade.databaseId);
        values.put("tracking_incidence_inspection_id", grade.tracking_incidence_inspection_id);
        values.put("gps_x", grade.gps_x);
        values.put("gps_y", grade.gps_y);
        values.put("grade", grade.grade);
        return values;
    }
}
