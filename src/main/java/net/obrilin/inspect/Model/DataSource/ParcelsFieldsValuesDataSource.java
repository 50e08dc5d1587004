/*
 * Stores the custom field values of parcels in the "parcels_fields_values" table, with each row
 * tied to a parcel through parcel_id. Its methods call open() to refresh the database handle from
 * the shared HelperParcelsFieldsValues, then query or write, while close() does nothing. Values
 * pass through objToValues when written and through cursorToParcelFieldValue when read. Besides
 * single-row operations keyed by the local _id or by databaseId, it can list or delete all values
 * of one parcel and bulk-load the custom_fields nested inside a parcel list response.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Bindings.ParcelsFieldsValuesBinding;
import net.obrilin.inspect.Model.DTO.Response.ParcelDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelFieldValueDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelsListDTO;
import net.obrilin.inspect.Model.Helpers.HelperParcelsFieldsValues;
import net.obrilin.inspect.Model.Materialization.ParcelFieldValue;

public class ParcelsFieldsValuesDataSource {

    /**
     * Singleton helper fetched in the constructor; it supplies the writable database on each
     * open().
     */
    private HelperParcelsFieldsValues dbHelper;
    /**
     * Assigned by open() and null until then, which matters to isOpen() and insertMassive.
     */
    private SQLiteDatabase database;
    private Context context;

    /**
     * Column projection for every query; cursorToParcelFieldValue reads these columns by name.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "parcel_id",
            "field_name",
            "field_value",
            "template_name",
            "field_type"
    };

    public ParcelsFieldsValuesDataSource(Context context){
        this.context = context;
        dbHelper = HelperParcelsFieldsValues.getInstance(context);
    }

    /**
     * Every operation below calls this first; synchronized keeps two threads on the same instance
     * from running it at the same time.
     */
    synchronized public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    // The shared helper keeps the database open, so nothing is released here.
    public void close() {
    }

    public boolean isOpen() {
        // Returns false until open() has assigned database.
        return database != null ? database.isOpen() : false;
    }

    /**
     * Returns the same object: with id set to the new row id on success, or with its earlier id if
     * the insert throws.
     */
    public ParcelFieldValue createParcelFieldValue(ParcelFieldValue parcelToCreate) {
        long insertId;
        try {
            open();
            // insertOrThrow turns a failed insert into an exception, which the catch logs.
            insertId = database.insertOrThrow("parcels_fields_values", null,
                    objToValues(parcelToCreate));
            parcelToCreate.id = insertId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            return parcelToCreate;
        } finally {
            close();
        }
        return parcelToCreate;
    }

    /**
     * Fetches by local _id and returns null when no single row matches or the query throws.
     */
    public ParcelFieldValue getParcelFieldValue(long parcelToGetID) {
        ParcelFieldValue parcel = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("parcels_fields_values", allColumns,
                    "_id = " + parcelToGetID, null,
                    null, null, null);
            // The cursor starts before the first row, so moveToFirst is called before mapping.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                parcel = cursorToParcelFieldValue(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            close();
        }

        return parcel;
    }


    /**
     * Fetches by databaseId. For example, one matching row yields the value and none yields null.
     * Three matching rows empty the whole table, not just that parcel's values, and then yield
     * null.
     */
    public ParcelFieldValue getParcelFieldValueFromDatabaseId(long parcelToGetDatabaseID) {
        ParcelFieldValue parcel = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("parcels_fields_values", allColumns,
                    "databaseId = " + parcelToGetDatabaseID, null,
                    null, null, null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                parcel = cursorToParcelFieldValue(cursor);
                // Already closed here; finally skips it because of the isClosed test.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } else {
                // Duplicate server ids mean the local copy is inconsistent; wipe it
                if (cursor.getCount() > 1) {
                    deleteAll();
                }
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                close();
                // finally still runs after this return and re-checks the cursor.
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            close();
        }

        return parcel;
    }


    /**
     * Overwrites all mapped columns of the row whose _id equals parcelToUpdate.id; if no row
     * matches, nothing happens and no error is raised.
     */
    public void updateParcelFieldValue(ParcelFieldValue parcelToUpdate) {

        try {
            open();
            database.update("parcels_fields_values", objToValues(parcelToUpdate), "_id = " + parcelToUpdate.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }


    public void deleteParcelFieldValue(long parcelFieldValueIdToDelete) {
        try {
            open();
            database.delete("parcels_fields_values", "_id = " + parcelFieldValueIdToDelete, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Removes every value whose parcel_id equals the given id, that is, all custom fields of one
     * parcel; if none match, nothing happens.
     */
    public void deleteAllParcelFieldValuesFromParcel(long parcelIdToGetAssociatedFieldsValues) {
        try {
            open();
            database.delete("parcels_fields_values", "parcel_id = " + parcelIdToGetAssociatedFieldsValues, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Returns a cursor over one parcel's values, sorted by field_name. The caller must close it;
     * it is null if the query failed.
     */
    public Cursor getAllParcelFieldsFromParcel(long parcelID) {
        Cursor cursorToReturn = null;
        try {
            open();
            String whereClause = "parcel_id = " + parcelID;

            cursorToReturn = database.query("parcels_fields_values", allColumns, whereClause, null,
                    null, null, "field_name ASC");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return cursorToReturn;
    }

    public void deleteAll() {
        try {
            open();
            database.delete("parcels_fields_values", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Inserts the custom_fields of every parcel in the response inside one transaction, walking
     * the parcels and then each parcel's fields. It relies on the database field set by an earlier
     * open(), because it does not call open() itself. A row that insert cannot store returns -1
     * and is skipped. An exception in either loop leaves the transaction unmarked, so
     * endTransaction rolls back everything.
     */
    public void insertMassive(ParcelsListDTO response) {
        database.beginTransaction();

        try {
            for (ParcelDTO parcel : response.parcels) {
                for(ParcelFieldValueDTO field : parcel.custom_fields) {
                    ContentValues vals = objToValues(ParcelsFieldsValuesBinding.DTOtoModel(field));
                    database.insert("parcels_fields_values", null, vals);
                }
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Reads the row at the cursor's current position into a new ParcelFieldValue; the four text
     * columns come back as strings, or as null where the column is NULL.
     */
    public ParcelFieldValue cursorToParcelFieldValue(Cursor cursor) {
        ParcelFieldValue parcelToReturn = new ParcelFieldValue();
        parcelToReturn.id = cursor.getLong(cursor.getColumnIndex("_id"));
        parcelToReturn.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        parcelToReturn.parcel_id = cursor.getLong(cursor.getColumnIndex("parcel_id"));
        parcelToReturn.field_name = cursor.getString(cursor.getColumnIndex("field_name"));
        parcelToReturn.field_value = cursor.getString(cursor.getColumnIndex("field_value"));
        parcelToReturn.template_name = cursor.getString(cursor.getColumnIndex("template_name"));
        parcelToReturn.field_type = cursor.getString(cursor.getColumnIndex("field_type"));

        return parcelToReturn;
    }


    /**
     * Builds the values for insert and update; id is left out, so inserts get a fresh _id and
     * updates leave _id alone.
     */
    private ContentValues objToValues(ParcelFieldValue p) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("databaseId", p.databaseId);
        contentValues.put("parcel_id", p.parcel_id);
        contentValues.put("field_name", p.field_name);
        contentValues.put("field_value", p.field_value);
        contentValues.put("template_name", p.template_name);
        contentValues.put("field_type", p.field_type);

        return contentValues;
    }

}
