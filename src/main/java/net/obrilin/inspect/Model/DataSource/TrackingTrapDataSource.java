package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Bindings.TrackingTrapBinding;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapListDTO;
import net.obrilin.inspect.Model.Helpers.HelperTrackingTrap;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;

/**
 * Data access for the tracking_traps table. It follows the same open pattern as the categories
 * source, with close() deliberately left empty because the database is shared.
 */
public class TrackingTrapDataSource {

    // Database fields
    private SQLiteDatabase database;
    private net.obrilin.inspect.Model.Helpers.HelperTrackingTrap dbHelper;
    private String[] allColumns = {
             "_id"
            ,"databaseId"
            ,"name"
            ,"emails"
            ,"created_date"
            ,"end_date"
            ,"gps_x"
            ,"gps_y"
            ,"parcel_id"
            ,"tracking_trap_category_id"
            ,"sync_location_pending"
            ,"sync_create_pending"
    };
    private Context context;

    public TrackingTrapDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingTrap.getInstance(this.context);
    }


    /**
     * Returns the helper's shared database, so calling this before every operation is cheap and
     * opens no extra connection.
     */
    synchronized  public void open() throws SQLException {

       database = dbHelper.getWritableDatabase();
    }

    /**
     * Left empty on purpose: closing here would close the shared database and invalidate cursors
     * already returned to callers.
     */
    public void close() {
    }
    public boolean isOpen(){
        if (database != null){
            return database.isOpen();
        } return false;
    }

    /**
     * Insert new TrackingTrap into the database were the values are the properties of the
     * TrackingTrap object to be inserted.
     * @param obj trap to insert; its id is set to the new row id
     * @return created obj
     */
    public TrackingTrap createTrackingTrap(TrackingTrap obj) {

        try {

            this.open();
            ContentValues values = objToValues(obj);
            // If the insert fails, the error is logged and obj.id keeps its previous value.
            obj.id = database.insertOrThrow("tracking_traps", null, values);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
        return obj;
    }


    /**
     * Delete one TrackingTrap from the database by the given id.
     * @param id As parameter sent by user, is the ID of the entry to be deleted.
     */
    public void deleteTrackingTrap(long id){
        try {
            this.open();
            database.delete("tracking_traps", "_id"
                    + " = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * Retrieves a cursor for all TrackingTrap of this database,
     * @return Cursor over all TrackingTrap
     */
    public Cursor getAllTrackingTrap() {

        try {

            this.open();
            Cursor cursor = database.query("tracking_traps",
                    allColumns, "", null, null, null,
                    "name" + " ASC");
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Returns a cursor over the traps in one category, ordered by name. The caller has to close
     * it, and it is null on error.
     */
    public Cursor getAllTrackingTrapsFromCategoryId(long trapCategoryId) {

        try {

            this.open();
            String query = "tracking_trap_category_id" + " = " + trapCategoryId;
            Cursor cursor = database.query("tracking_traps",
                    allColumns, query, null, null, null,
                    "name" + " ASC");
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Deletes all traps except those still waiting to be created on the server
     */
    public void deleteAll() {

        try {
            this.open();
            // Rows with sync_create_pending = 1 are kept, so traps created locally and not yet
            // sent to the server survive a full refresh.
            database.delete("tracking_traps", "sync_create_pending"
                    + " = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * Retrieve a trap given the ID
     * @param id local row id
     * @return tracking trap object
     */
    public TrackingTrap getTrackingTrap(long id)
    {
        Cursor cursor = null;
        try {

            this.open();
            cursor = database.query("tracking_traps",
                    allColumns, "_id" + " = " + id, null,
                    null, null, null);

            if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                return cursorToTrackingTrap(cursor);
            } else {

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            this.close();
        }

        return null;
    }


    /**
     * Get Trap based on serverID
     * @param id server id
     * @return tracking trap object
     */
    public TrackingTrap getTrackingTrapFromDatabaseId(long id) {

        Cursor cursor = null;
        try {
            this.open();
            String query = "databaseId" + " = " + id;
            cursor = database.query("tracking_traps",
                    allColumns, query, null, null, null, null);

            if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                return cursorToTrackingTrap(cursor);
            } else if (cursor.getCount() > 1) {
                // duplicate server ids: clear the synced traps
                deleteAll();
                return null;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null &&!cursor.isClosed())
                cursor.close();
            this.close();
        }
        return null;
    }


    /**
     * update item
     * @param obj trap to update, matched by id
     */
    public void updateTrackingTrap(TrackingTrap obj){
        try {
            this.open();
            ContentValues values = objToValues(obj);

            database.update("tracking_traps", values,
                    "_id" + " = " + obj.id, null);
        } catch (Exception e) {
            // Failures here are printed but not logged, unlike the other methods.
            e.printStackTrace();
        } finally {
            this.close();
        }
    }

    /**
     * Returns any TrackingTraps whose location change still needs to be
     * synced to the server
     * @return Cursor
     */
    public Cursor getPendingLocationUpdate(){
        try {
            this.open();
            // Returns the traps whose moved location still has to be sent to the server. The
            // caller closes the cursor.
            Cursor cursor = database.query("tracking_traps",
                    allColumns, "sync_location_pending" + " = 1",
                    null, null, null,null);
            return cursor;
        }catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Returns TrackingTraps that haven't been created on the server yet
     * @return Cursor
     */
    public Cursor getPendingCreate() {

        try {
            this.open();
            // Returns the traps not yet created on the server. These are the same rows that
            // deleteAll keeps.
            Cursor cursor = database.query("tracking_traps",
                    allColumns, "sync_create_pending" + " = 1",
                    null, null, null,null);
            return cursor;
        }catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Does a bulk insert using transaction compared to
     * Using insert or update per row
     * @param dto list of traps to insert
     */
    public void insertMassive(TrackingTrapListDTO dto) {

        // Needs database to be set already, since open() is not called here. Any exception ends
        // the transaction without marking it successful, so the whole batch rolls back.
        database.beginTransaction();
        try {

            for (TrackingTrapDTO trackingTrapDTO : dto.tracking_traps) {

                ContentValues values = objToValues(
                        TrackingTrapBinding.DTOtoModel(trackingTrapDTO));
                // A row that violates a constraint makes insert return -1 without throwing, so
                // that row is dropped silently.
                database.insert("tracking_traps", null, values);
            }

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();

        }
    }

    /**
     * Convert from cursor to object
     * @param cursor cursor positioned on a row
     * @return object
     */
    public TrackingTrap cursorToTrackingTrap(Cursor cursor){
        TrackingTrap obj = new TrackingTrap();

        // The cursor must include every column in allColumns. A missing one gives index -1, and
        // the read fails.
        obj.id = cursor.getLong(cursor.getColumnIndex("_id"));
        obj.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        obj.name = cursor.getString(cursor.getColumnIndex("name"));
        obj.emails = cursor.getString(cursor.getColumnIndex("emails"));
        obj.end_date = cursor.getLong(cursor.getColumnIndex("end_date"));
        obj.created_date = cursor.getLong(cursor.getColumnIndex("created_date"));
        obj.gps_x = cursor.getString(cursor.getColumnIndex("gps_x"));
        obj.gps_y = cursor.getString(cursor.getColumnIndex("gps_y"));
        obj.parcel_id = cursor.getLong(cursor.getColumnIndex("parcel_id"));
        obj.tracking_trap_category_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_category_id"));

        // The flags are stored as 0 or 1. Anything other than 1, including a NULL read as 0,
        // counts as false.
        obj.sync_location_pending = cursor.getInt(cursor.getColumnIndex("sync_location_pending")) == 1;
        obj.sync_create_pending = cursor.getInt(cursor.getColumnIndex("sync_create_pending")) == 1;
        return obj;
    }

    /**
     * Converts from object to values
     * @param obj trap to convert
     * @return content values
     */
    private ContentValues objToValues(TrackingTrap obj){
        ContentValues values = new ContentValues();

        values.put("databaseId", obj.databaseId);
        values.put("name", obj.name);
        values.put("emails", obj.emails);
        values.put("gps_y", obj.gps_y);
        values.put("gps_x", obj.gps_x);
        values.put("created_date", obj.created_date);
        values.put("end_date", obj.end_date);
        values.put("parcel_id", obj.parcel_id);
        values.put("tracking_trap_category_id", obj.tracking_trap_category_id);

        // The booleans are written as 1 or 0 to match the "= 1" and "= 0" filters used in the
        // queries above.
        values.put("sync_location_pending", obj.sync_location_pending ? 1 : 0);
        values.put("sync_create_pending", obj.sync_create_pending ? 1 : 0);

        return values;
    }

}
