/*
 * Stores and reads grape observation rows in the tracking_inspection_grapes table, each tied to a
 * tracking inspection through tracking_inspection_id and holding GPS text and observations. Every
 * public operation first calls open() to get a writable database from the helper, then inserts,
 * queries or deletes. objToValues and cursorToTrackingInspectionGrape convert between the model
 * object and the table columns, one in each direction. Exceptions are logged and swallowed, so on
 * failure callers get the unchanged object, null, or a null cursor. Because close() does nothing,
 * the handle kept in database stays open between calls and returned cursors stay readable.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperTrackingInspectionGrapes;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;

public class TrackingInspectionGrapesDataSource {

    /**
     * Fetched once in the constructor from the static getInstance factory; open() asks it for the
     * writable database on every call.
     */
    private HelperTrackingInspectionGrapes dbHelper;
    private Context context;

    /**
     * Null until the first open(), which is why isOpen() checks it before asking the database.
     */
    private SQLiteDatabase database;

    public TrackingInspectionGrapesDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingInspectionGrapes.getInstance(this.context);
    }

    /**
     * Synchronized on this instance; each call overwrites database with the helper's writable
     * database, so calling it again before every operation is harmless.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isOpen(){
        if (database!=null){
            return database.isOpen();
        } else {
            return false;
        }
    }


    /**
     * Empty on purpose for callers: the finally blocks that call it leave the database open, so
     * cursors returned by the getAll methods can still be read.
     */
    public void close() {
    }


    /**
     * Projection for every query; cursorToTrackingInspectionGrape looks columns up by name, so
     * order here does not matter, but each column it reads must be listed.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "tracking_inspection_id",
            "gps_x",
            "gps_y",
            "observations"
    };


    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be added, so such a
     * failure leaves id at -1; an exception from open() leaves id unchanged. The same object is
     * returned in every case.
     */
    public TrackingInspectionGrape createTrackingInspectionGrape(TrackingInspectionGrape trackingInspectionGrape) {
        try{
            open();
            ContentValues values = objToValues(trackingInspectionGrape);
            long grapeId = database.insert("tracking_inspection_grapes", null, values);
            trackingInspectionGrape.id = grapeId;
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
        return trackingInspectionGrape;
    }

    public TrackingInspectionGrape getTrackingInspectionGrape(long id) {
        try{
            TrackingInspectionGrape trackingInspectionGrape = null;
            Cursor cursor = null;
            try {
                open();
                // The selection is built from the numeric id, e.g. id 7 gives "_id = 7".
                cursor = database.query("tracking_inspection_grapes",
                        allColumns, "_id = " + id, null,
                        null, null, null);

                // No match, or more than one, leaves the result null.
                if (cursor.getCount()==1) {
                    cursor.moveToFirst();
                    trackingInspectionGrape = cursorToTrackingInspectionGrape(cursor);
                }
            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            } finally {
                // Safe to close here because the row has already been copied into the object; if
                // open() threw, the cursor is still null and is skipped.
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
                close();
            }

            return trackingInspectionGrape;
        } catch (Throwable t) {
            throw t;
        }

    }

    public void deleteTrackingInspectionGrape(long id) {
        try{
            open();
            database.delete("tracking_inspection_grapes",
                    "_id = " + id, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Removes every grape of one inspection in a single statement; when no row matches, nothing
     * happens and no error is raised.
     */
    public void deleteTrackingInspectionGrapesFromInspection(long inspection_id) {
        try{
            open();
            database.delete("tracking_inspection_grapes",
                    "tracking_inspection_id = " + inspection_id, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try{
            open();
            database.delete("tracking_inspection_grapes", null, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Returns an open cursor that the caller owns and must close; it is null if open() or the
     * query threw.
     */
    public Cursor getAllTrackingInspectionGrapes() {
        try{
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_inspection_grapes",
                        allColumns, "", null, null, null, null);
            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            }
            return cursor;
        } catch (Throwable t) {
            throw t;
        }
    }


    public Cursor getAllTrackingInspectionGrapesFromInspection(long inspection_id) {
        try{
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_inspection_grapes",
                        allColumns, "tracking_inspection_id = " + inspection_id,
                        null, null, null, null);
            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            }
            return cursor;
        } catch (Throwable t) {
            throw t;
        }
    }


    /**
     * Reads the row the cursor points at, so the caller must first move it onto a valid row; gps_x
     * and gps_y are read as text.
     */
    public TrackingInspectionGrape cursorToTrackingInspectionGrape(Cursor cursor) {
        TrackingInspectionGrape res = new TrackingInspectionGrape();
        int id_index = cursor.getColumnIndex("_id");
        res.id = cursor.getLong(id_index);
        int id_databaseId = cursor.getColumnIndex("databaseId");
        res.databaseId = cursor.getLong(id_databaseId);
        int id_inspection_id = cursor.getColumnIndex("tracking_inspection_id");
        res.tracking_inspection_id = cursor.getLong(id_inspection_id);
        int general_observations = cursor.getColumnIndex("observations");
        res.observations = cursor.getString(general_observations);
        int gps_x = cursor.getColumnIndex("gps_x");
        res.gps_x = cursor.getString(gps_x);
        int gps_y = cursor.getColumnIndex("gps_y");
        res.gps_y = cursor.getString(gps_y);
        return res;
    }

    /**
     * _id is not put, so the insert leaves the key to the table.
     */
    private ContentValues objToValues(TrackingInspectionGrape trackingInspectionGrape){
        ContentValues values = new ContentValues();
        values.put("databaseId", trackingInspectionGrape.databaseId);
        values.put("tracking_inspection_id", trackingInspectionGrape.tracking_inspection_id);
        values.put("gps_x", trackingInspectionGrape.gps_x);
        values.put("gps_y", trackingInspectionGrape.gps_y);
        values.put("observations", trackingInspectionGrape.observations);
        return values;
    }
}
