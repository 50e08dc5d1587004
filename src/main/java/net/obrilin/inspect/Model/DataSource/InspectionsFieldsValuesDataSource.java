/*
 * Stores and reads rows of the "inspections_fields_values" table, each holding one string value
 * linked to an inspection by inspection_id and to a template field by
 * inspection_template_field_id. It follows the same pattern as the inspections data source. Every
 * method calls open() to fetch the writable database from the shared helper, runs one statement,
 * then calls a close() that leaves the connection open. Single lookups return null unless exactly
 * one row matches. Cursor-returning methods leave closing the cursor to the caller, and
 * cursorToInspectionsFieldsValue turns the current row into an object.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperInspectionsFieldsValues;
import net.obrilin.inspect.Model.Materialization.InspectionsFieldsValues;

public class InspectionsFieldsValuesDataSource {
    private Context context;
    private SQLiteDatabase database;
    private HelperInspectionsFieldsValues dbHelper;
    /**
     * cursorToInspectionsFieldsValue looks each column up by name, so every name it reads must
     * appear in this projection.
     */
    private String[] allColumns = {"_id", "databaseId", "inspection_id", "inspection_template_field_id", "value"};

    public InspectionsFieldsValuesDataSource(Context applicationContext) {
        this.context = applicationContext;

        dbHelper = HelperInspectionsFieldsValues.getInstance(context);
    }

    /**
     * Re-fetches the database on each call; an SQLException from the helper is caught by the
     * calling method.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // The shared helper keeps the database open
    }

    public boolean isOpen() {
        if (database != null) {
            return database.isOpen();
        }
        return false;
    }

    /**
     * SQLite assigns _id because objToValues omits it; the new id, or -1 if the insert fails, is
     * written into the passed object, which is then returned.
     */
    public InspectionsFieldsValues createInspectionFieldValue(InspectionsFieldsValues inspection_template_field_value) {
        try {
            open();

            long insertId = database.insert("inspections_fields_values", null,
                    objToValues(inspection_template_field_value));
            inspection_template_field_value.id = insertId;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }

        return inspection_template_field_value;
    }

    public InspectionsFieldsValues getInspectionsFieldsValue(long id) {
        InspectionsFieldsValues inspection_template_field_value;
        Cursor cursor = null;
        try {
            open();

            // The numeric id is concatenated into the WHERE text; more than one match or none at
            // all gives null.
            String query = "_id = " + id;

            cursor = database.query("inspections_fields_values", allColumns, query, null, null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                inspection_template_field_value = cursorToInspectionsFieldsValue(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            return null;
        } finally {
            // Closes the cursor on every exit path, including the early null returns.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return inspection_template_field_value;
    }

    public InspectionsFieldsValues getInspectionsFieldsValueFromTemplateField(long inspection_template_field_id, long inspection_id) {
        InspectionsFieldsValues inspection_template_field_value;
        Cursor cursor = null;
        try {
            open();

            // Finds the value of one field within one inspection; for field 4 of inspection 9 the
            // clause is "inspection_template_field_id = 4 AND inspection_id = 9". A duplicate pair
            // returns null, the same as a missing one.
            String query = "inspection_template_field_id = " + inspection_template_field_id + " AND inspection_id = " + inspection_id;

            cursor = database.query("inspections_fields_values", allColumns, query, null, null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                inspection_template_field_value = cursorToInspectionsFieldsValue(cursor);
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
        return inspection_template_field_value;
    }

    public void deleteInspectionsFieldsValue(long id) {
        try {
            open();
            database.delete("inspections_fields_values", "_id = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public void deleteInspectionsFieldsValueFromInspection(long inspection_id) {
        try {
            open();
            // Removes every value row linked to the given inspection_id in one statement; no rows
            // matching is not an error.
            database.delete("inspections_fields_values", "inspection_id = " + inspection_id, null);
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
            // A null WHERE clause empties the whole table.
            database.delete("inspections_fields_values", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public Cursor getAllInspectionsFieldsValues() {
        try {
            open();

            // An empty selection means no filter, and with no ORDER BY the row order is whatever
            // SQLite returns. The caller must close the cursor; null means the query failed.
            String query = "";

            return database.query("inspections_fields_values", allColumns, query, null, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public Cursor getAllInspectionsFieldsValuesFromInspection(long inspection_id) {
        try {
            open();

            // Returns all values stored for one inspection, unordered; the cursor stays open for
            // the caller.
            String query = "inspection_id = " + inspection_id;

            return database.query("inspections_fields_values", allColumns, query, null, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * The cursor must already be positioned on a row; value is read as text, whatever type the
     * field has in its template.
     */
    public InspectionsFieldsValues cursorToInspectionsFieldsValue(Cursor cursor) {
        InspectionsFieldsValues inspection_template_field_value = new InspectionsFieldsValues();
        inspection_template_field_value.id = cursor.getLong(cursor.getColumnIndex("_id"));
        inspection_template_field_value.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        inspection_template_field_value.inspection_template_field_id = cursor.getLong(cursor.getColumnIndex("inspection_template_field_id"));
        inspection_template_field_value.inspection_id = cursor.getLong(cursor.getColumnIndex("inspection_id"));
        inspection_template_field_value.value = cursor.getString(cursor.getColumnIndex("value"));

        return inspection_template_field_value;
    }

    /**
     * _id is left out so inserts get a new key; all four data columns are always written,
     * including a null value.
     */
    private ContentValues objToValues(InspectionsFieldsValues inspection_template_field_value) {
        ContentValues values = new ContentValues();
        values.put("databaseId", inspection_template_field_value.databaseId);
        values.put("inspection_template_field_id", inspection_template_field_value.inspection_template_field_id);
        values.put("inspection_id", inspection_template_field_value.inspection_id);
        values.put("value", inspection_template_field_value.value);

        return values;
    }
}
