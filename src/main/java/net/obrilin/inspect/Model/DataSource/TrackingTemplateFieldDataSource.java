/*
 * Persists the fields of tracking templates in tracking_templates_fields. Each row names its
 * template through tracking_template_id and holds a name, a type, available_values text and a
 * numeric sort_order. Methods call open() to get a writable database from the helper, run one
 * insert, query or delete, then log and swallow exceptions, returning the unchanged object, null,
 * or a null cursor. cursorToTrackingTemplateField reads rows and objToValues writes them, the two
 * ends of one column mapping that must stay in step. close() is empty, so returned cursors remain
 * readable until the caller closes them.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperTrackingTemplatesFields;
import net.obrilin.inspect.Model.Materialization.TrackingTemplateField;

/**
 * Provides the basic data source implementation which is the base of the
 * datasource. Provides direct access to the SQLite database and its basic methods.
 */

public class TrackingTemplateFieldDataSource {

    /**
     * Fetched once from the static getInstance factory; each open() asks it for the writable
     * database.
     */
    private HelperTrackingTemplatesFields dbHelper;
    private Context context;

    /**
     * Set by open(); stays null until the first open(), which isOpen() checks before touching it.
     */
    private SQLiteDatabase database;

    public TrackingTemplateFieldDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingTemplatesFields.getInstance(this.context);
    }

    /**
     * Synchronized on this instance and safe to repeat, since it only reassigns database.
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
     * Does nothing, so finally blocks calling it leave the database open.
     */
    public void close() {
    }


    /**
     * Must list every column cursorToTrackingTemplateField reads; lookups are by name, so the
     * order is free.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "available_values",
            "name",
            "type",
            "tracking_template_id",
            "sort_order"
    };


    /**
     * insert returns -1 instead of throwing when the row cannot be added, so such a failure leaves
     * id at -1. If open() throws, id keeps its old value, and the same object is returned either
     * way.
     */
    public TrackingTemplateField createTrackingTemplateField(TrackingTemplateField trackingTemplateField) {
        try{
            open();
            ContentValues values = objToValues(trackingTemplateField);
            long trackingTemplateFieldId = database.insert("tracking_templates_fields", null, values);
            trackingTemplateField.id = trackingTemplateFieldId;
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
        return trackingTemplateField;
    }


    public TrackingTemplateField getTrackingTemplateField(long id) {
        try{
            TrackingTemplateField inspection_template_field = null;
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates_fields",
                        allColumns, "_id = " + id, null,
                        null, null, null);

                // Zero or several matches leave the result null.
                if (cursor.getCount()==1) {
                    cursor.moveToFirst();
                    inspection_template_field = cursorToTrackingTemplateField(cursor);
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
            return inspection_template_field;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Looks a field up by databaseId instead of local _id. Unlike
     * getTrackingTemplateFromDatabaseId, duplicate matches only yield null here and nothing is
     * deleted.
     */
    public TrackingTemplateField getTrackingTemplateFieldFromDatabaseId(long databaseId) {
        try{
            TrackingTemplateField inspection_template_field = null;
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates_fields",
                        allColumns, "databaseId = " + databaseId, null,
                        null, null, null);
                if (cursor.getCount()==1) {
                    cursor.moveToFirst();
                    inspection_template_field = cursorToTrackingTemplateField(cursor);
                }

            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            } finally {
                // The field has already been copied out, so the cursor can be closed; it is still
                // null if open() threw.
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
                close();
            }
            return inspection_template_field;
        } catch (Throwable t) {
            throw t;
        }
    }

    public void deleteTrackingTemplateField(long id) {
        try{
            open();
            database.delete("tracking_templates_fields",
                    "_id = " + id, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Cursor over all field rows, owned by the caller, who must close it; null if the query threw.
     */
    public Cursor getAllInspectionsTemplateFields() {
        try{
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates_fields",
                        allColumns, "", null, null, null, null);
            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            }
            return cursor;
        } catch(Throwable t){
            throw t;
        }
    }


    /**
     * Returns the fields of one template, e.g. id 3 gives "tracking_template_id = 3". No ORDER BY
     * is passed, so sort_order is not applied and callers must sort the rows themselves if they
     * need that order.
     */
    public Cursor getAllInspectionsTemplateFieldsFromTemplate(long inspection_template_id) {
        try{
            Cursor cursor = null;
            try {
                open();
                cursor = database.query("tracking_templates_fields",
                        allColumns, "tracking_template_id = " + inspection_template_id,
                        null, null, null, null);
            } catch (Exception e){
                e.printStackTrace();
                Log.e("inspect", e.getMessage());
            }
            return cursor;
        } catch (Throwable t){
            throw t;
        }
    }


    /**
     * Empties the whole table, removing the fields of every template at once.
     */
    public void deleteAll() {
        try{
            open();
            database.delete("tracking_templates_fields", null, null);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Reads the current row, so the cursor must already sit on one; sort_order comes back as a
     * long and available_values as raw text.
     */
    public TrackingTemplateField cursorToTrackingTemplateField(Cursor cursor) {
        TrackingTemplateField res = new TrackingTemplateField();
        int id_index = cursor.getColumnIndex("_id");
        res.id = cursor.getLong(id_index);
        int id_databaseId = cursor.getColumnIndex("databaseId");
        res.databaseId = cursor.getLong(id_databaseId);
        int id_inspection_id = cursor.getColumnIndex("tracking_template_id");
        res.tracking_template_id = cursor.getLong(id_inspection_id);
        int name = cursor.getColumnIndex("name");
        res.name = cursor.getString(name);
        int type = cursor.getColumnIndex("type");
        res.type = cursor.getString(type);
        int available_values = cursor.getColumnIndex("available_values");
        res.available_values = cursor.getString(available_values);
        int sort_order = cursor.getColumnIndex("sort_order");
        res.sort_order = cursor.getLong(sort_order);
        return res;
    }

    /**
     * _id is omitted, so insert leaves the key to the table.
     */
    private ContentValues objToValues(TrackingTemplateField trackingTemplateField){
        ContentValues values = new ContentValues();
        values.put("databaseId", trackingTemplateField.databaseId);
        values.put("tracking_template_id", trackingTemplateField.tracking_template_id);
        values.put("name", trackingTemplateField.name);
        values.put("type", trackingTemplateField.type);
        values.put("available_values", trackingTemplateField.available_values);
        values.put("sort_order", trackingTemplateField.sort_order);
        return values;
    }
}
