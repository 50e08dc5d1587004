/*
 * Stores tracking-trap inspection records in the local SQLite table "tracking_trap_inspections"
 * and reads them back, either as single TrackingTrapInspection objects or as cursors for lists.
 * Every public operation first calls open(), which fetches a writable database from the helper
 * into the shared database field, then runs one insert, query, update or delete. objToValues and
 * cursorToTrackingTrapInspection convert between the object and table columns, and store the three
 * booleans as 0/1 integers. The cursor-returning queries hand the open cursor to the caller, who
 * must close it. They return null if the query throws.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Classes.TrackingTrapInspectionRow;
import net.obrilin.inspect.Model.Helpers.HelperTrackingTrapInspections;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;

public class TrackingTrapInspectionDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Obtained from the helper's getInstance with the stored context; every open() asks it for the
     * database again.
     */
    private HelperTrackingTrapInspections dbHelper;
    /**
     * Projection shared by every query; cursorToTrackingTrapInspection looks columns up by name,
     * so any column it reads must stay in this list or getColumnIndex yields -1.
     */
    private String[] allColumns = {"_id",
                "databaseId",
            "name",
            "datetime",
            "technician_id",
            "tracking_trap_template_id",
            "tracking_trap_id",
            "tracking_trap_internal_id",
            "gps_x",
            "gps_y",
            "photo_path_1",
            "photo_path_2",
            "photo_path_3",
            "observations",
            "notified",
            "owner_visible",
            "sync"};

    private Context context;

    public TrackingTrapInspectionDataSource(Context context){
        this.context = context;

        dbHelper = HelperTrackingTrapInspections.getInstance(this.context);
    }

    /**
     * Synchronized so concurrent callers do not interleave while reassigning the shared database
     * field; each public method calls this before touching the database.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Leaves the database open, so the finally blocks that call this release nothing and later
     * open() calls work with the helper's connection again.
     */
    public void close(){
        // Do nothing
    }

    /**
     * Reports false until open() has run at least once, since the field starts null.
     */
    public boolean isOpen() {
        if(database != null)
            return database.isOpen();
        return false;
    }

    /**
     * The row gets a new _id because objToValues never puts "_id"; the same object is returned
     * with its id set to the value returned by insert.
     */
    public TrackingTrapInspection createTrackingTrapInspection(TrackingTrapInspection inspection){

        try{
            this.open();
            ContentValues values = objToValues(inspection);

            //Insert the row
            //noinspection ConstantConditions
            long id = database.insert("tracking_trap_inspections", null, values);

            // SQLiteDatabase.insert returns -1 when the row cannot be written, so a failed insert
            // leaves id at -1, while an exception thrown earlier leaves the previous id untouched.
            inspection.id = id;
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }
        finally {
            this.close();
        }

        return inspection;
    }

    /**
     * Looks up one inspection by its local _id and returns null when the row is missing or the
     * query fails.
     */
    public TrackingTrapInspection getTrackingTrapInspectionn(long id){

        TrackingTrapInspection inspection;

        Cursor cursor = null;

        try{
            this.open();
            // check for existing
            cursor = database.query("tracking_trap_inspections", allColumns, "_id = " + id, null, null, null,null);

            // Zero matches and more than one match both give null; the early return still runs the
            // finally block, so the cursor is closed.
            if(cursor.getCount() != 1)
                return null;

            // move to the first row
            cursor.moveToFirst();

            // The cursor is moved to the first row just above this line, so it is positioned on a
            // row as cursorToTrackingTrapInspection requires.
            inspection = this.cursorToTrackingTrapInspection(cursor);
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
            return null;
        }
        finally {
            // Make sure to close the cursor
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }

        return inspection;
    }


    /**
     * Unlike the id lookups, the name is passed as a bound argument. A null name becomes the text
     * "null" through String.valueOf, so it matches only a row stored with that literal name.
     */
    public TrackingTrapInspection getTrackingTrapInspectionFromName(String name){

        TrackingTrapInspection inspection;

        Cursor cursor = null;

        try{
            this.open();

            // check for existing
            cursor = database.query("tracking_trap_inspections", allColumns, "name = ?", new String[]{String.valueOf(name)}, null, null,null);

            if(cursor.getCount() != 1)
                return null;

            // move to the first row
            cursor.moveToFirst();

            inspection = this.cursorToTrackingTrapInspection(cursor);
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
            return null;
        }
        finally {
            // Make sure to close the cursor
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }

        return inspection;
    }

    /**
     * The string is parsed with Long.parseLong before it goes into the query. Text that is not a
     * number throws NumberFormatException, which the catch turns into a null return, as it does
     * for a missing row.
     */
    public TrackingTrapInspection getTrackingTrapInspectionFromDatabaseId(String databaseId){

        TrackingTrapInspection inspection;

        Cursor cursor = null;

        try{
            this.open();

            // check for existing
            cursor = database.query("tracking_trap_inspections", allColumns, "databaseId = " + Long.parseLong(databaseId), null, null, null,null);

            if(cursor.getCount() != 1)
                return null;

            // move to the first row
            cursor.moveToFirst();

            inspection = this.cursorToTrackingTrapInspection(cursor);
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
            return null;
        }
        finally {
            // Make sure to close the cursor
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }

        return inspection;
    }



    /**
     * Removes at most the row whose _id matches; an id with no row deletes nothing and raises no
     * error.
     */
    public void deleteTrackingTrapInspection(long id) {

        try{
            this.open();

            database.delete("tracking_trap_inspections", "_id"
                    + " = " + id, null);
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }
        finally {
            this.close();
        }
    }

    /**
     * An empty selection adds no WHERE clause, so this returns every row with the highest _id
     * first. Returns null if the query throws.
     */
    public Cursor getAllTrackingTrapInspections() {

        Cursor cursor = null;

        try{
            this.open();

            cursor = database.query("tracking_trap_inspections", allColumns, "", null, null, null,"_id DESC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }




    /**
     * Selects rows stored with sync 0, which objToValues writes whenever the object's sync flag is
     * false.
     */
    public Cursor getUnsyncTrackingTrapInspections() {

        Cursor cursor = null;

        try{
            this.open();

            cursor = database.query("tracking_trap_inspections", allColumns, "sync = " + 0, null, null, null,null);
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }

    /**
     * Overwrites every mapped column of the row whose _id equals inspection.id; _id itself is
     * never changed. Failures are only printed, not logged under the "inspect" tag.
     */
    public void updateTrackingTrapInspection(TrackingTrapInspection inspection) {
        try{
            this.open();

            database.update("tracking_trap_inspections", objToValues(inspection), "_id = " + inspection.id, null);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            this.close();
        }
    }

    /**
     * Copies a trap's database id onto all inspections recorded against its internal id. For
     * example, internal id 5 and database id 120 set tracking_trap_id to 120 on every row with
     * tracking_trap_internal_id 5, and getTrackingTrapInspectionFromTrap(120, ...) can then find
     * those rows.
     */
    public void updateTrackingTrapDatabaseId(long tracking_trap_internal_id, long tracking_trap_database_id) {
        ContentValues values = new ContentValues();

        values.put("tracking_trap_id", tracking_trap_database_id);

        try{
            this.open();

            database.update("tracking_trap_inspections", values, "tracking_trap_internal_id = " + tracking_trap_internal_id, null);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            this.close();
        }
    }


    /**
     * A null where clause deletes every row of the table.
     */
    public void deleteAll(){
        try{
            this.open();
            database.delete("tracking_trap_inspections", null, null);
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }
        finally {
            this.close();
        }
    }


    /**
     * Matches rows by template id only, with newest _id first; same result as
     * getTrackingTrapInspectionFromTemplateDatabaseId called with technician 0.
     */
    public Cursor getTrackingTrapInspectionFromTemplate(long template_id) {

        Cursor cursor = null;

        try{
            this.open();

            cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_template_id = " + template_id, null, null, null,"_id DESC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }


    /**
     * A technician id of 0 means no technician filter. Any other value also requires technician_id
     * to match, so template 7 and technician 3 return only technician 3's inspections for template
     * 7.
     */
    public Cursor getTrackingTrapInspectionFromTemplateDatabaseId(long template_database_id, long currentTechnicianId) {

        Cursor cursor = null;

        try{
            this.open();
            if(currentTechnicianId == 0)
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_template_id = " + template_database_id, null, null, null,"_id DESC");
            else
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_template_id = " + template_database_id + " AND technician_id = " + currentTechnicianId, null, null, null,"_id DESC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }


    /**
     * Narrows by trap database id and template, and by technician unless it is 0. Results come in
     * datetime order, oldest first, unlike the template-only queries, which sort by _id
     * descending.
     */
    public Cursor getTrackingTrapInspectionFromTemplateAndTrap(long template_database_id, long trap_database_id, long currentTechnicianId) {

        Cursor cursor = null;

        try{
            this.open();
            if(currentTechnicianId == 0)
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_id = " + trap_database_id + " AND tracking_trap_template_id = " + template_database_id, null, null, null,"datetime ASC");
            else
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_id = " + trap_database_id + " AND technician_id = " + currentTechnicianId + " AND tracking_trap_template_id = " + template_database_id, null, null, null,"datetime ASC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }


    /**
     * Same as getTrackingTrapInspectionFromTemplateAndTrap but matches tracking_trap_internal_id.
     * This finds rows whose tracking_trap_id has not yet been filled in by
     * updateTrackingTrapDatabaseId.
     */
    public Cursor getTrackingTrapInspectionFromTemplateAndTrapInternalId(long template_database_id, long trap_internal_id, long currentTechnicianId) {

        Cursor cursor = null;

        try{
            this.open();
            if(currentTechnicianId == 0)
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_internal_id = " + trap_internal_id + " AND tracking_trap_template_id = " + template_database_id, null, null, null,"datetime ASC");
            else
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_internal_id = " + trap_internal_id + " AND technician_id = " + currentTechnicianId + " AND tracking_trap_template_id = " + template_database_id, null, null, null,"datetime ASC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }

    /**
     * Returns every inspection of one trap, by its database id, oldest datetime first; technician
     * 0 skips the technician filter.
     */
    public Cursor getTrackingTrapInspectionFromTrap(long trap_database_id, long currentTechnicianId) {

        Cursor cursor = null;

        try{
            this.open();
            if(currentTechnicianId == 0)
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_id = " + trap_database_id, null, null, null,"datetime ASC");
            else
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_id = " + trap_database_id + " AND technician_id = " + currentTechnicianId, null, null, null,"datetime ASC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }


    /**
     * Internal-id counterpart of getTrackingTrapInspectionFromTrap, with the same 0-means-all
     * technician rule and datetime ascending order.
     */
    public Cursor getTrackingTrapInspectionFromTrapInternalId(long trap_internal_id, long currentTechnicianId) {

        Cursor cursor = null;

        try{
            this.open();
            if(currentTechnicianId == 0)
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_internal_id = " + trap_internal_id, null, null, null,"datetime ASC");
            else
                cursor = database.query("tracking_trap_inspections", allColumns, "tracking_trap_internal_id = " + trap_internal_id + " AND technician_id = " + currentTechnicianId, null, null, null,"datetime ASC");
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("inspect", e.getMessage());;
        }

        return cursor;
    }

    /**
     * Reads the row the cursor is currently on; callers must position it first, as the single-row
     * lookups do with moveToFirst.
     */
    public TrackingTrapInspection cursorToTrackingTrapInspection(Cursor cursor) {
        TrackingTrapInspection inspection = new TrackingTrapInspection();

        inspection.id = cursor.getLong(cursor.getColumnIndex("_id"));
        inspection.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        inspection.tracking_trap_template_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_template_id"));
        inspection.tracking_trap_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_id"));
        inspection.tracking_trap_internal_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_internal_id"));
        inspection.technician_id = cursor.getLong(cursor.getColumnIndex("technician_id"));
        inspection.name = cursor.getString(cursor.getColumnIndex("name"));
        inspection.photo_path_1 = cursor.getString(cursor.getColumnIndex("photo_path_1"));
        inspection.photo_path_2 = cursor.getString(cursor.getColumnIndex("photo_path_2"));
        inspection.photo_path_3 = cursor.getString(cursor.getColumnIndex("photo_path_3"));
        inspection.gps_x = cursor.getString(cursor.getColumnIndex("gps_x"));
        inspection.gps_y = cursor.getString(cursor.getColumnIndex("gps_y"));
        inspection.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        // Only a stored 1 reads as true; 0, any other number and a NULL, which getInt returns as
        // 0, all read as false.
        inspection.notified = cursor.getInt(cursor.getColumnIndex("notified")) == 1 ? true : false;
        inspection.sync = cursor.getInt(cursor.getColumnIndex("sync")) == 1 ? true : false;
        inspection.owner_visible = cursor.getInt(cursor.getColumnIndex("owner_visible")) == 1 ? true : false;
        inspection.observations = cursor.getString(cursor.getColumnIndex("observations"));
        return inspection;
    }

    /**
     * Builds the column values shared by insert and update; "_id" is left out so inserts get a
     * fresh id and updates keep the existing one.
     */
    private ContentValues objToValues(TrackingTrapInspection inspection) {
        ContentValues values = new ContentValues();
        
        values.put("databaseId", inspection.databaseId);
        values.put("tracking_trap_template_id", inspection.tracking_trap_template_id);
        values.put("tracking_trap_id", inspection.tracking_trap_id);
        values.put("tracking_trap_internal_id", inspection.tracking_trap_internal_id);
        values.put("technician_id", inspection.technician_id);
        values.put("name", inspection.name);
        values.put("photo_path_1", inspection.photo_path_1);
        values.put("photo_path_2", inspection.photo_path_2);
        values.put("photo_path_3", inspection.photo_path_3);
        values.put("gps_x", inspection.gps_x);
        values.put("gps_y", inspection.gps_y);
        values.put("datetime", inspection.datetime);
        values.put("observations", inspection.observations);

        // The three flags are written as 1 or 0, matching the == 1 tests in
        // cursorToTrackingTrapInspection and the "sync = 0" query.
        if(inspection.notified)
            values.put("notified", 1);
        else
            values.put("notified", 0);

        if(inspection.sync)
            values.put("sync", 1);
        else
            values.put("sync", 0);

        if(inspection.owner_visible)
            values.put("owner_visible", 1);
        else
            values.put("owner_visible", 0);

        return values;
    }

    /**
     * Builds the lighter list-row object, passing one photo path chosen below in place of the
     * three.
     */
    public TrackingTrapInspectionRow objToRow(TrackingTrapInspection inspection) {

        String photo = null;

        // The checks run in order and each non-null path overwrites the previous one, so the
        // highest-numbered photo wins. With paths 1 and 3 set, photo is photo_path_3; with none
        // set it stays null.
        if(inspection.photo_path_1 != null)
            photo = inspection.photo_path_1;
        if(inspection.photo_path_2 != null)
            photo = inspection.photo_path_2;
        if(inspection.photo_path_3 != null)
            photo = inspection.photo_path_3;

        return new TrackingTrapInspectionRow(inspection.id, inspection.databaseId, inspection.name, inspection.datetime, inspection.technician_id, inspection.tracking_trap_template_id, inspection.tracking_trap_id, photo, inspection.sync);
    }


}
