/*
 * Keeps tracking templates, each a databaseId plus a name, in the tracking_templates table and
 * maps them to and from TrackingTemplate objects. Each method calls open() to get a writable
 * database from the helper, runs one statement, and logs and swallows any exception. close() does
 * nothing, so the handle stays open and the cursor from getAllTrackingTemplates can be read later.
 * Rows can be looked up by local _id or by databaseId. insertMassive bulk-loads a
 * TrackingTemplateListDTO inside one transaction, converting each entry with
 * TrackingTemplateBinding.DTOtoModel.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Bindings.TrackingTemplateBinding;
import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateListDTO;
import net.obrilin.inspect.Model.Helpers.HelperTrackingTemplates;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;

/**
 * Provides the basic data source implementation which is the base of the
 * datasource. Provides direct access to the SQLite database and its basic methods.
 */

public class TrackingTemplateDataSource {

    private HelperTrackingTemplates dbHelper;
    private Context context;

    /**
     * Null until open() first runs; insertMassive relies on it being set already.
     */
    private SQLiteDatabase database;

    public TrackingTemplateDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingTemplates.getInstance(this.context);
    }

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
     * Empty, so the database stays open after every method and returned cursors remain readable.
     */
    public void close() {
    }


    /**
     * Columns are read by name in cursorToTrackingTemplate, so this list must contain each of them
     * but their order is free.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "name"
    };


    /**
     * Uses insertOrThrow, so a failed insert raises SQLException, which is caught and logged, and
     * the object comes back with its id untouched. On success the new row id is copied into
     * trackingTemplate.id.
     */
    public TrackingTemplate createTrackingTemplate(TrackingTemplate trackingTemplate) {
        try{
            open();
            ContentValues values = objToValues(trackingTemplate);
            long trackingTemplateId = database.insertOrThrow("tracking_templates", null, values);
            trackingTemplate.id = trackingTemplateId;
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
        return trackingTemplate;
    }


    public TrackingTemplate getTrackingTemplate(long id) {
        try{
            TrackingTemplate inspection_template = null;
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates",
                        allColumns, "_id = " + id, null,
                        null, null, null);
                // Exactly one row is converted; no match returns null.
                if (cursor.getCount()==1) {
                    cursor.moveToFirst();
                    inspection_template = cursorToTrackingTemplate(cursor);
                }

            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            } finally {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
                close();
            }
            return inspection_template;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Looks a template up by databaseId rather than by local _id; one match is returned and no
     * match gives null.
     */
    public TrackingTemplate getTrackingTemplateFromDatabaseId(long databaseId) {
        try {
            TrackingTemplate inspection_template = null;
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates",
                        allColumns, "databaseId = " + databaseId, null, null, null, null);

                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    inspection_template = cursorToTrackingTemplate(cursor);
                } else if (cursor.getCount() > 1) {
                    deleteAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            } finally {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
                close();
            }
            return inspection_template;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Overwrites databaseId and name of the row whose _id equals trackingTemplate.id; if no row
     * has that id, nothing changes. Here an exception is only printed, not sent to Log.
     */
    public void updateTrackingTemplate(TrackingTemplate trackingTemplate) {
        try{
            open();
            ContentValues values = objToValues(trackingTemplate);
            database.update("tracking_templates",
                    values, "_id = " + trackingTemplate.id, null);

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            close();
        }
    }


    public void deleteTrackingTemplate(long id) {
        try{
            open();
            database.delete("tracking_templates",
                    "_id = " + id, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Ordered by name ascending, e.g. stored names "B" then "A" come back as "A", "B". The caller
     * owns the cursor and must close it; it is null if the query threw.
     */
    public Cursor getAllTrackingTemplates() {
        try{
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates",
                        allColumns, "", null, null, null, "name ASC");
            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            }
            return cursor;

        } catch (Throwable t) {
            throw t;
        }
    }

    public void deleteAll() {
        try{
            open();
            database.delete("tracking_templates", null, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Precondition: open() must already have run, because database is used directly without
     * calling it. An exception skips setTransactionSuccessful, so endTransaction rolls back every
     * row and the exception reaches the caller. insert returns -1 instead of throwing for a row it
     * cannot add, so that row is skipped while the others still commit.
     */
    public void insertMassive(TrackingTemplateListDTO trackingTemplateList){
        database.beginTransaction();
        try {
            for (TrackingTemplateDTO dto: trackingTemplateList.tracking_templates){
                TrackingTemplate inspection = TrackingTemplateBinding.DTOtoModel(dto);
                ContentValues values = objToValues(inspection);
                database.insert("tracking_templates", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Copies the row the cursor currently points at, so the caller must position it first.
     */
    public TrackingTemplate cursorToTrackingTemplate(Cursor cursor) {
        TrackingTemplate inspection_template = new TrackingTemplate();
        int id = cursor.getColumnIndex("_id");
        inspection_template.id = cursor.getLong(id);
        int databaseId = cursor.getColumnIndex("databaseId");
        inspection_template.databaseId = cursor.getLong(databaseId);
        int name = cursor.getColumnIndex("name");
        inspection_template.name = cursor.getString(name);
        return inspection_template;
    }

    /**
     * _id is left out, so update never changes a row's key and insert leaves it to the table.
     */
    private ContentValues objToValues(TrackingTemplate trackingTemplate){
        ContentValues values = new ContentValues();
        values.put("databaseId",trackingTemplate.databaseId);
        values.put("name",trackingTemplate.name);
        return values;
    }
}
