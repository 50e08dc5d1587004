/*
 * Stores and reads parcels in the local SQLite "parcels" table, using a database handle taken from
 * a shared HelperParcels instance. Each data method calls open() first, which refreshes the
 * database field, and close() does nothing, so the handle stays usable from one call to the next.
 * Parcel objects become column values through objToValues and are rebuilt from rows by
 * cursorToParcel. The local _id is assigned by SQLite, while databaseId holds the server's id.
 * Most methods log errors and swallow them, so callers get null or an unchanged object rather than
 * an exception; insertMassive has no catch.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Bindings.ParcelsBinding;
import net.obrilin.inspect.Model.DTO.Response.ParcelDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelsListDTO;
import net.obrilin.inspect.Model.Helpers.HelperParcels;
import net.obrilin.inspect.Model.Materialization.Parcel;

public class ParcelsDataSource {

    /**
     * Shared helper fetched once in the constructor; open() asks it for the writable database each
     * time.
     */
    private HelperParcels dbHelper;
    /**
     * Set by open() and null until the first open(), which isOpen() and insertMassive rely on.
     */
    private SQLiteDatabase database;
    private Context context;

    /**
     * Projection used by every query here, so cursorToParcel can find each column by name in the
     * result.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "owner_id",
            "sigpac_code",
            "name",
            "name",
            "custom_id",
            "coordinates",
            "centroid",
            "visible"
    };

    public ParcelsDataSource(Context context){
        this.context = context;
        dbHelper = HelperParcels.getInstance(context);
    }

    /**
     * Every data method calls this first; it is synchronized on this instance, so concurrent
     * callers run it one at a time.
     */
    synchronized public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    // The shared helper keeps the database open, so nothing is released here.
    public void close() {
    }

    public boolean isOpen() {
        // False before the first open(), because database is still null then.
        return database != null ? database.isOpen() : false;
    }

    /**
     * Inserts the parcel and writes the new row id into its id field. On any failure the same
     * object comes back with id untouched, so the only sign of failure is an id that did not
     * change.
     */
    public Parcel createParcel(Parcel parcelToCreate) {
        long insertId;
        try {
            open();
            // objToValues leaves out _id, so SQLite assigns it; insertOrThrow raises an exception
            // instead of returning -1, which sends a failure to the catch.
            insertId = database.insertOrThrow("parcels", null,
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
     * Looks up by local _id and returns null if no row matches or the query throws.
     */
    public Parcel getParcel(long parcelToGetID) {
        Parcel parcel = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("parcels", allColumns,
                    "_id = " + parcelToGetID, null,
                    null, null, null);
            // Only an exact single match is mapped; moveToFirst is needed because a fresh cursor
            // sits before the first row.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                parcel = cursorToParcel(cursor);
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
     * Looks up by databaseId: exactly one match returns the parcel, zero matches return null, and
     * two or more wipe the whole table and return null.
     */
    public Parcel getParcelFromDatabaseId(long parcelToGetDatabaseID) {
        Parcel parcel = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("parcels", allColumns,
                    "databaseId = " + parcelToGetDatabaseID, null,
                    null, null, null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                parcel = cursorToParcel(cursor);
                // Closed early in this branch; the isClosed check in finally keeps it from being
                // closed twice.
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
                // The finally block still runs after this return.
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
     * Overwrites every mapped column of the row whose _id equals parcelToUpdate.id; if no row
     * matches, nothing changes and no error is raised.
     */
    public void updateParcel(Parcel parcelToUpdate) {

        try {
            open();
            database.update("parcels", objToValues(parcelToUpdate), "_id = " + parcelToUpdate.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }


    /**
     * Deletes by local _id; an id that is not present is not an error.
     */
    public void deleteParcel(long parcelIdToDelete) {
        try {
            open();
            database.delete("parcels", "_id = " + parcelIdToDelete, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Returns only rows with visible = 1, sorted by name. The caller owns the cursor and must
     * close it; it receives null if the query fails.
     */
    public Cursor getAllParcels() {
        Cursor cursorToReturn = null;
        try {
            open();
            String whereClause = "visible = 1";

                cursorToReturn = database.query("parcels", allColumns, whereClause, null,
                        null, null, "name ASC");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return cursorToReturn;
    }

    public void deleteAll() {
        try {
            open();
            database.delete("parcels", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Bulk-inserts every parcel in the response inside one transaction. It uses the database field
     * directly without calling open(), so open() must already have run on this instance. insert
     * returns -1 for a row it cannot store rather than throwing, so that row is skipped and the
     * rest still commit. An exception inside the loop skips setTransactionSuccessful, so
     * endTransaction rolls back every row.
     */
    public void insertMassive(ParcelsListDTO response){
        database.beginTransaction();

        try {
            for (ParcelDTO item : response.parcels) {
                ContentValues vals = objToValues(ParcelsBinding.DTOtoModel(item));
                database.insert("parcels", null, vals);
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Maps the cursor's current row, which the caller must already have positioned. visible is
     * true only when the stored integer is exactly 1; 0 or any other value reads as false.
     */
    public Parcel cursorToParcel(Cursor cursor) {
        Parcel parcelToReturn = new Parcel();
        parcelToReturn.id = cursor.getLong(cursor.getColumnIndex("_id"));
        parcelToReturn.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        parcelToReturn.owner_id = cursor.getLong(cursor.getColumnIndex("owner_id"));
        parcelToReturn.sigpac_code = cursor.getString(cursor.getColumnIndex("sigpac_code"));
        parcelToReturn.name = cursor.getString(cursor.getColumnIndex("name"));
        parcelToReturn.custom_id = cursor.getString(cursor.getColumnIndex("custom_id"));
        parcelToReturn.coordinates = cursor.getString(cursor.getColumnIndex("coordinates"));
        parcelToReturn.centroid = cursor.getString(cursor.getColumnIndex("centroid"));
        if (cursor.getInt(cursor.getColumnIndex("visible")) == 1)
            parcelToReturn.visible = true;
        else
            parcelToReturn.visible = false;

        return parcelToReturn;
    }


    /**
     * Builds insert and update values from every field except id. visible is a Boolean, which
     * SQLite stores as 1 or 0, and this matches the == 1 test in cursorToParcel.
     */
    private ContentValues objToValues(Parcel p) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("databaseId", p.databaseId);
        contentValues.put("owner_id", p.owner_id);
        contentValues.put("sigpac_code", p.sigpac_code);
        contentValues.put("name", p.name);
        contentValues.put("custom_id", p.custom_id);
        contentValues.put("coordinates", p.coordinates);
        contentValues.put("centroid", p.centroid);
        contentValues.put("visible", p.visible);

        return contentValues;
    }

}
