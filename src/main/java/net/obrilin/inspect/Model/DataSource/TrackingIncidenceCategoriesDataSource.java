/*
 * Keeps tracking incidence categories, each made of a local _id, a databaseId and a name, in the
 * "tracking_incidence_categories" table. Each call refreshes the database handle from the shared
 * HelperTrackingIncidenceCategory through open(), and close() leaves the handle open. Objects are
 * converted with objToValues for writes and with cursorToObj for reads. Failures are logged and
 * swallowed, so lookups return null and create returns its argument unchanged. insertMassive has
 * no catch, so its exceptions reach the caller.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Bindings.TrackingIncidenceCategoryBinding;
import net.obrilin.inspect.Model.DTO.Response.TrackingIncidenceCategoryDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingIncidenceCategoryListDTO;
import net.obrilin.inspect.Model.Helpers.HelperTrackingIncidenceCategory;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceCategory;

/**
 * CRUD datasource for tracking incidence categories
 */
public class TrackingIncidenceCategoriesDataSource {

    /**
     * Shared helper fetched once; open() takes the writable database from it.
     */
    private HelperTrackingIncidenceCategory dbHelper;
    /**
     * Filled in by open() and null before the first call, as isOpen() and insertMassive assume.
     */
    private SQLiteDatabase database;
    private Context context;

    /**
     * All three columns; cursorToObj finds each one by name in the result.
     */
    private String[] allColumns = {
            "_id",
            "databaseId",
            "name"
    };


    public TrackingIncidenceCategoriesDataSource(Context context){
        this.context = context;
        dbHelper = HelperTrackingIncidenceCategory.getInstance(context);
    }

    /**
     * Called at the start of every operation; synchronized so concurrent callers on one instance
     * run it one at a time.
     */
    synchronized public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    // The shared helper keeps the database open, so nothing is released here.
    public void close() {
    }

    public boolean isOpen() {
        // False while database is still unset.
        return database != null ? database.isOpen() : false;
    }

    /**
     * Sets id to the row id that SQLite assigns; if insertOrThrow throws, the object is returned
     * with its previous id.
     */
    public TrackingIncidenceCategory create(TrackingIncidenceCategory categoryToCreate) {
        long insertId;
        try {
            open();
            insertId = database.insertOrThrow("tracking_incidence_categories", null,
                    objToValues(categoryToCreate));
            categoryToCreate.id = insertId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
            return categoryToCreate;
        } finally {
            close();
        }
        return categoryToCreate;
    }

    /**
     * Returns the category with this _id, or null when there is not exactly one match or the query
     * throws.
     */
    public TrackingIncidenceCategory get(long id) {
        TrackingIncidenceCategory category = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("tracking_incidence_categories", allColumns,
                    "_id = " + id, null,
                    null, null, null);
            if (cursor.getCount() == 1) {
                // Moves from before the first row onto the single match before reading it.
                cursor.moveToFirst();
                category = cursorToObj(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            close();
        }

        return category;
    }


    /**
     * Exactly one match returns the category and none returns null; more than one empties the
     * whole categories table and returns null.
     */
    public TrackingIncidenceCategory getFromDatabaseId(long databaseId) {
        TrackingIncidenceCategory category = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query("tracking_incidence_categories", allColumns,
                    "databaseId = " + databaseId, null,
                    null, null, null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                category = cursorToObj(cursor);
                // Closed early here; the isClosed test in finally keeps it from being closed
                // twice.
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

        return category;
    }


    /**
     * Rewrites databaseId and name on the row whose _id matches; if no row matches, nothing
     * changes and no error is raised.
     */
    public void update(TrackingIncidenceCategory categoryToUpdate) {

        try {
            open();
            database.update("tracking_incidence_categories", objToValues(categoryToUpdate), "_id = " + categoryToUpdate.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }


    /**
     * Removes the row with this _id if it exists.
     */
    public void delete(long idToDelete) {
        try {
            open();
            database.delete("tracking_incidence_categories", "_id = " + idToDelete, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Returns every category sorted by name. The caller owns the cursor and must close it; it is
     * null on failure.
     */
    public Cursor getAll() {
        Cursor cursorToReturn = null;
        try {
            open();
            cursorToReturn = database.query("tracking_incidence_categories", allColumns, "", null,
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
            database.delete("tracking_incidence_categories", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }


    /**
     * Loads all categories in the response inside one transaction, using the database left by a
     * previous open(). A row that insert cannot store returns -1 and is skipped. An exception
     * rolls back every row, because setTransactionSuccessful is never reached.
     */
    public void insertMassive(TrackingIncidenceCategoryListDTO response){
        database.beginTransaction();

        try {
            for (TrackingIncidenceCategoryDTO item : response.tracking_incidence_categories) {
                ContentValues vals = objToValues(TrackingIncidenceCategoryBinding.DTOtoModel(item));
                database.insert("tracking_incidence_categories", null, vals);
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Builds a category from the cursor's current row, which the caller must already have moved
     * onto.
     */
    public TrackingIncidenceCategory cursorToObj(Cursor cursor) {
        TrackingIncidenceCategory objectToReturn = new TrackingIncidenceCategory();
        objectToReturn.id = cursor.getLong(cursor.getColumnIndex("_id"));
        objectToReturn.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        objectToReturn.name = cursor.getString(cursor.getColumnIndex("name"));

        return objectToReturn;
    }


    /**
     * Leaves out id, so SQLite supplies _id on insert and update keeps the existing one.
     */
    private ContentValues objToValues(TrackingIncidenceCategory p) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("databaseId", p.databaseId);
        contentValues.put("name", p.name);

        return contentValues;
    }

}
