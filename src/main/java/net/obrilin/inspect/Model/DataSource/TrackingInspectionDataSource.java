/*
 * Reads and writes rows of the "tracking_inspections" SQLite table, turning TrackingInspection
 * objects into ContentValues and cursor rows back into objects. Every operation first calls
 * open(), which stores the helper's writable database in the shared database field; close() does
 * nothing, so the connection stays in use across calls. Single-object lookups return null when no
 * row matches, when more than one row matches, or when the query throws. Methods that return a
 * Cursor hand it to the caller still open, and return null if the query throws. Boolean fields are
 * stored as the integers 1 and 0.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Classes.TrackingInspectionRow;
import net.obrilin.inspect.Model.Helpers.HelperTrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;

public class TrackingInspectionDataSource {
    private SQLiteDatabase database;
    private HelperTrackingInspection dbHelper;
    private Context context;

    /**
     * Projection used by every query; cursorToTrackingInspection finds columns by name, so a
     * column it reads must be listed here.
     */
    private String[] allColumns = { "_id",
            "databaseId",
            "name",
            "datetime",
            "technician_id",
            "tracking_template_id",
            "parcel_id",
            "photo_path_1",
            "photo_path_2",
            "photo_path_3",
            "notified",
            "owner_visible",
            "sync"};

    /**
     * Only gets the shared helper; no database is fetched until the first operation calls open().
     */
    public TrackingInspectionDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingInspection.getInstance(context);

    }
    /**
     * Synchronized, and it reassigns the database field on every call, so each operation starts
     * from the helper's current writable database.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Nothing to release; the database stays open between calls.
    }

    /**
     * Returns false until open() has run at least once, because the field starts out null.
     */
    public boolean isOpen() {
        return (database != null) ? database.isOpen() : false;
    }

    /**
     * Returns the same object it was given, with id set to the new row id; objToValues leaves out
     * _id, so SQLite assigns it.
     */
    public TrackingInspection createTrackingInspection(TrackingInspection trackingInspection) {
        try {
            this.open();
            // insert returns -1 when the row can't be written, and that -1 ends up in the object's
            // id; an exception sets the id to -1 as well.
            long insertId = database.insert("tracking_inspections", null,
                    objToValues(trackingInspection));
            trackingInspection.id = insertId;
        } catch (Exception e) {
            trackingInspection.id = -1;
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
            this.close();
        }
        return trackingInspection;
    }

    public TrackingInspection getTrackingInspection(long id) {
        Cursor cursor = null;
        try{
            this.open();
            // The id is a long, so concatenating it gives a plain numeric condition such as "_id =
            // 42".
            cursor = database.query("tracking_inspections",
                    allColumns, "_id = " + id,
                    null,
                    null, null, null);
            TrackingInspection trackingInspection=null;
            // Requires exactly one matching row; zero rows or duplicate rows both give null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                trackingInspection = cursorToTrackingInspection(cursor);
            }
            return trackingInspection;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
            return null;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }
    }

    /**
     * The name is bound as a parameter; a null name becomes the text "null" through
     * String.valueOf, so it only matches a row whose name is literally "null".
     */
    public TrackingInspection getTrackingInspectionFromName(String name) {
        Cursor cursor = null;
        try{
            this.open();
            cursor = database.query("tracking_inspections",
                    allColumns, "name = ?",
                    new String[]{String.valueOf(name)},
                    null, null, null);
            TrackingInspection trackingInspection=null;
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                trackingInspection = cursorToTrackingInspection(cursor);
            }
            return trackingInspection;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
            return null;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
           this.close();
        }
    }

    public TrackingInspection getTrackingInspectionFromDatabaseId(String databaseId) {
        Cursor cursor = null;
        try{
            this.open();
            // Long.parseLong throws NumberFormatException on non-numeric text, which the catch
            // turns into a null result; "42" gives "databaseId = 42".
            cursor = database.query("tracking_inspections",
                    allColumns, "databaseId = "
                            + Long.parseLong(databaseId),
                    null,
                    null, null, null);
            TrackingInspection trackingInspection=null;
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                trackingInspection = cursorToTrackingInspection(cursor);
            }
            return trackingInspection;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
            return null;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
           this.close();
        }
    }

    /**
     * Deletes by local _id; if no row matches, nothing is removed and nothing is reported.
     */
    public void deleteTrackingInspection(long id) {
        try{
            this.open();
            database.delete("tracking_inspections","_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * An empty selection matches every row, and the rows come back newest first by _id; the caller
     * must close the returned cursor.
     */
    public Cursor getAllTrackingInspections() {
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("tracking_inspections",
                    allColumns, "", null, null, null,
                    "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        }
        return cursor;
    }

    /**
     * Returns rows whose sync column is 0, in no stated order; the caller closes the cursor.
     */
    public Cursor getUnsyncTrackingInspections() {
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("tracking_inspections",
                    allColumns, "sync = 0", null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        }
        return cursor;
    }

    /**
     * Writes every mapped column to the row with the object's _id, so the id must come from create
     * or a lookup; failures are only printed, not logged.
     */
    public void updateTrackingInspection(TrackingInspection trackingInspection) {
        try{
            this.open();
            database.update("tracking_inspections", objToValues(trackingInspection), "_id = " + trackingInspection.id, null);
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
           this.close();
        }
    }

    public void deleteAll() {
        try{
            this.open();
            // A null where clause deletes every row in the table.
            database.delete("tracking_inspections",null,null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        } finally {
          this.close();
        }
    }

    /**
     * Filters on the local template id, newest first; the caller closes the cursor.
     */
    public Cursor getTrackingInspectionFromTemplate(long templateId) {
        Cursor cursor = null;
        try{
            this.open();
            cursor = database.query("tracking_inspections",
                    allColumns, "tracking_template_id = " + templateId, null, null, null,
                    "_id DESC");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        }
        return cursor;
    }

    public Cursor getTrackingInspectionFromTemplateDatabaseId(long templateId, long tech) {
        Cursor cursor = null;
        try{
            this.open();
            // A technician value of 0 means no technician filter: (5, 0) returns all rows for
            // template 5, while (5, 3) also requires technician_id = 3.
            if (tech == 0){
                cursor = database.query("tracking_inspections",
                        allColumns, "tracking_template_id = " + templateId,
                        null, null, null,
                        "_id DESC");
            }else{
                cursor = database.query("tracking_inspections",
                        allColumns, "tracking_template_id = " + templateId
                                + " AND technician_id = "
                                + tech, null, null, null,
                        "_id DESC");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect",e.getMessage());
        }
        return cursor;
    }

    /**
     * The cursor must already be positioned on a row; each boolean is true only when the stored
     * integer is exactly 1.
     */
    public TrackingInspection cursorToTrackingInspection(Cursor cursor) {
        TrackingInspection trackingInspection = new TrackingInspection();
        trackingInspection.id = cursor.getLong(cursor.getColumnIndex("_id"));
        trackingInspection.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        trackingInspection.tracking_template_id = cursor.getLong(cursor.getColumnIndex("tracking_template_id"));
        trackingInspection.parcel_id = cursor.getLong(cursor.getColumnIndex("parcel_id"));
        trackingInspection.technician_id = cursor.getLong(cursor.getColumnIndex("technician_id"));
        trackingInspection.name = cursor.getString(cursor.getColumnIndex("name"));
        trackingInspection.photo_path_1 = cursor.getString(cursor.getColumnIndex("photo_path_1"));
        trackingInspection.photo_path_2 = cursor.getString(cursor.getColumnIndex("photo_path_2"));
        trackingInspection.photo_path_3 = cursor.getString(cursor.getColumnIndex("photo_path_3"));
        trackingInspection.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        trackingInspection.notified = (cursor.getInt(cursor.getColumnIndex("notified")) == 1);
        trackingInspection.sync = (cursor.getInt(cursor.getColumnIndex("sync")) == 1);
        trackingInspection.owner_visible = (cursor.getInt(cursor.getColumnIndex("owner_visible")) == 1);
        return trackingInspection;
    }

    /**
     * Leaves _id out, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues objToValues(TrackingInspection trackingInspection) {
        ContentValues values = new ContentValues();
        values.put("databaseId", trackingInspection.databaseId);
        values.put("tracking_template_id", trackingInspection.tracking_template_id);
        values.put("parcel_id", trackingInspection.parcel_id);
        values.put("technician_id", trackingInspection.technician_id);
        values.put("name", trackingInspection.name);
        values.put("photo_path_1", trackingInspection.photo_path_1);
        values.put("photo_path_2", trackingInspection.photo_path_2);
        values.put("photo_path_3", trackingInspection.photo_path_3);
        values.put("datetime", trackingInspection.datetime);
        // Booleans are written as 1 or 0, the values cursorToTrackingInspection compares against.
        if (trackingInspection.notified){
            values.put("notified", 1);
        }else{
            values.put("notified", 0);
        }
        if (trackingInspection.sync){
            values.put("sync", 1);
        }else{
            values.put("sync", 0);
        }

        if (trackingInspection.owner_visible){
            values.put("owner_visible", 1);
        }else{
            values.put("owner_visible", 0);
        }
        return values;
    }

    public TrackingInspectionRow objToRow(TrackingInspection trackingInspection) {
        // The last non-null photo path is shown in the row.
        String photo_path = null;
        // Later checks overwrite earlier ones: with paths 1 and 2 set and path 3 null, the row
        // shows path 2; with all three null it gets null.
        if (trackingInspection.photo_path_1 != null){
            photo_path = trackingInspection.photo_path_1;
        }
        if (trackingInspection.photo_path_2 != null){
            photo_path = trackingInspection.photo_path_2;
        }
        if (trackingInspection.photo_path_3 != null){
            photo_path = trackingInspection.photo_path_3;
        }
        // owner_visible is not passed to the row.
        return new TrackingInspectionRow(trackingInspection.id,trackingInspection.databaseId,trackingInspection.name,trackingInspection.datetime,trackingInspection.technician_id,trackingInspection.parcel_id,trackingInspection.tracking_template_id,photo_path,trackingInspection.sync,trackingInspection.notified);
    }
}
