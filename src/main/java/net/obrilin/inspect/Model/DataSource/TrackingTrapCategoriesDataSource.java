package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Bindings.TrackingTrapCategoryBinding;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapCategoryDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapCategoryListDTO;
import net.obrilin.inspect.Model.Helpers.HelperTrackingTrapCategory;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;

/**
 * Data access for the tracking_trap_categories table. Each call opens through the shared helper
 * instance, and close() leaves the database open, so every instance works on the same connection.
 */
public class TrackingTrapCategoriesDataSource {

    // Database fields
    private SQLiteDatabase database;
    private net.obrilin.inspect.Model.Helpers.HelperTrackingTrapCategory dbHelper;
    private String[] allColumns = {
            "_id"
            ,"databaseId"
            ,"name"
            ,"description"
    };
    private Context context;

    public TrackingTrapCategoriesDataSource(Context context) {
        this.context = context;
        // getInstance returns the helper shared by every data source built from this context.
        dbHelper = HelperTrackingTrapCategory.getInstance(this.context);
    }


    /**
     * getWritableDatabase hands back the helper's open database, so calling this before every
     * operation is cheap and leaves no extra connection behind.
     */
    synchronized public void open() throws SQLException {

        database = dbHelper.getWritableDatabase();
    }

    /**
     * Left empty on purpose: closing here would close the database that the shared helper hands to
     * every other caller, and it would invalidate cursors already returned by getAll.
     */
    public void close() {
    }

    public boolean isOpen(){
        if (database != null){
            return database.isOpen();
        } return false;
    }

    /**
     * Insert new TrackingTrapCategory into the database were the values are the properties of the
     * TrackingTrapCategory object to be inserted.
     * @param obj category to insert; its id is set to the new row id
     * @return created obj
     */
    public TrackingTrapCategory createTrackingTrapCategory(TrackingTrapCategory obj) {

        try {
            this.open();

            ContentValues values = objToValues(obj);
            // On failure the exception is caught below and obj.id keeps its old value, so the
            // caller cannot tell a failed insert from a successful one.
            obj.id = database.insertOrThrow("tracking_trap_categories", null, values);
        }catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }finally {
            this.close();
        }
        return obj;
    }


    /**
     * Delete one TrackingTrapCategory from the database by the given id.
     * @param id As parameter sent by user, is the ID of the entry to be deleted.
     */
    public void deleteTrackingTrapCategory(long id){
        try {
            this.open();
            // The id is a long, so concatenating it into the clause can only produce a number.
            database.delete("tracking_trap_categories", "_id"
                    + " = " + id, null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }finally {
            this.close();
        }
    }

    /**
     * Retrieves a cursor for all TrackingTrapCategory of this database,
     * @return Cursor over all TrackingTrapCategory
     */
    public Cursor getAllTrackingTrapCategory() {

        try {
            this.open();
            // An empty selection string returns every row. The cursor is left open, and the caller
            // has to close it.
            Cursor cursor = database.query("tracking_trap_categories",
                    allColumns, "", null, null, null, "name" + " ASC");
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    /**
     * Delete all data from TrackingTrapCategory
     */
    public void deleteAll() {

        try {
            this.open();
            database.delete("tracking_trap_categories", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }

    }

    /**
     * Retrieve a category given the ID
     * @param id local row id
     * @return tracking trap category object
     */
    public TrackingTrapCategory getTrackingTrapCategory(long id)
    {
        Cursor cursor = null;
        try {

            this.open();
            cursor = database.query("tracking_trap_categories",
                    allColumns, "_id" + " = " + id, null,
                    null, null, null);

            // Zero rows, or more than one row for the same _id, both give null.
            if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                return cursorToTrackingTrapCategory(cursor);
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
     * Get category based on serverID
     * @param id server id
     * @return tracking trap category object
     */
    public TrackingTrapCategory getTrackingTrapCategoryFromDatabaseId(long id) {

        Cursor cursor = null;
        try {
            this.open();
            String query = "databaseId" + " = " + id;
            cursor = database.query("tracking_trap_categories",
                    allColumns, query, null, null, null, null);

            if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                return cursorToTrackingTrapCategory(cursor);
            } else if (cursor.getCount() > 1) {
                // duplicate server ids: clear the table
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
     * @param obj category to update, matched by id
     */
    public void updateTrackingTrapCategory(TrackingTrapCategory obj){
        try {
            this.open();
            ContentValues values = objToValues(obj);

            database.update("tracking_trap_categories", values,
                    "_id" + " = " + obj.id, null);
        } catch (Exception e) {
            // This catch does not log, unlike the others, so a failed update shows only in the
            // stack trace.
            e.printStackTrace();
        } finally {
            this.close();
        }
    }


    /**
     * Does a bulk insert using transaction compared to
     * Using insert or update per row
     * @param dto list of categories to insert
     */
    public void insertMassive(TrackingTrapCategoryListDTO dto) {

        // Uses the database field as it is, without calling open(). If nothing has opened it yet,
        // database is null and this throws. The rows are committed only when the loop finishes;
        // any exception rolls them all back.
        database.beginTransaction();
        try {

            for (TrackingTrapCategoryDTO trackingTrapCategoryDTO : dto.tracking_trap_categories) {

                ContentValues values = objToValues(
                        TrackingTrapCategoryBinding.DTOtoModel(trackingTrapCategoryDTO));
                // insert returns -1 on a constraint failure instead of throwing, so a bad row is
                // skipped and the rest still commit.
                database.insert("tracking_trap_categories", null, values);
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
    public TrackingTrapCategory cursorToTrackingTrapCategory(Cursor cursor){
        TrackingTrapCategory obj = new TrackingTrapCategory();

        // getColumnIndex returns -1 for a column the cursor lacks, so the cursor must come from a
        // query over allColumns.
        obj.id = cursor.getLong(cursor.getColumnIndex("_id"));
        obj.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        obj.name = cursor.getString(cursor.getColumnIndex("name"));
        obj.description = cursor.getString(cursor.getColumnIndex("description"));
        return obj;
    }

    /**
     * Converts from object to values
     * @param obj category to convert
     * @return content values
     */
    private ContentValues objToValues(TrackingTrapCategory obj){
        // _id is never put, so inserts get a new row id, and updates change every field except the
        // key.
        ContentValues values = new ContentValues();

        values.put("databaseId", obj.databaseId);
        values.put("name", obj.name);
        values.put("description", obj.description);

        return values;
    }

}
