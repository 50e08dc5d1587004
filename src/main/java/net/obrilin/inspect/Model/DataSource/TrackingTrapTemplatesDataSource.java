/*
 * Keeps a local copy of tracking trap templates in the tracking_trap_templates table and resolves
 * which templates belong to a trap. Single-row operations follow one pattern: open() fetches the
 * writable database from the helper singleton, the query or write runs, errors are caught and
 * logged, and close() leaves the connection open. insertMassive loads a server template list in
 * one transaction. The two getAllFrom methods read link rows from
 * TrackingTrapTrapTemplatesDataSource and look each template up by its server databaseId. A
 * databaseId that matches several rows clears the whole table.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DTO.Bindings.TrackingTrapTemplateBinding;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateListDTO;
import net.obrilin.inspect.Model.Helpers.HelperTrackingTrapTemplates;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.Utils.DatabaseSingleton;

public class TrackingTrapTemplatesDataSource {

    // Database fields
    private SQLiteDatabase database;
    private HelperTrackingTrapTemplates dbHelper;
    /**
     * cursorToTrackingTrapTemplate reads _id, databaseId and name from this projection by column
     * name.
     */
    private String[] allColumns = {"_id",
            "databaseId",
            "name",
            "tracking_trap_category_id",
    };

    private Context context;

    public TrackingTrapTemplatesDataSource(Context context) {
        this.context = context;
        dbHelper = HelperTrackingTrapTemplates.getInstance(context);
    }

    /**
     * Synchronized so concurrent callers do not interleave while reassigning database;
     * insertMassive uses this field without calling open() itself, so an earlier call must have
     * set it.
     */
    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    // The shared database stays open
    public void close() {
    }

    public boolean isOpen() {
        if (database != null) {
            return database.isOpen();
        } else {
            return false;
        }
    }

    public TrackingTrapTemplate createTrackingTrapTemplate(TrackingTrapTemplate tracking_trap_template) {
        try {
            open();

            // insertOrThrow raises an exception on failure, so the catch block runs and the object
            // keeps whatever id it already held; on success id becomes the new row id.
            long insertId = database.insertOrThrow("tracking_trap_templates", null,
                    objToValues(tracking_trap_template));

            tracking_trap_template.id = insertId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }

        return tracking_trap_template;
    }

    public TrackingTrapTemplate getTrackingTrapTemplate(long tracking_trap_template_id) {
        Cursor cursor = null;
        try {
            open();
            cursor = database.query(
                    "tracking_trap_templates",
                    allColumns,
                    "_id = " + tracking_trap_template_id,
                    null, null, null, null);

            // Exactly one match yields an object; zero or several matches give null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                return cursorToTrackingTrapTemplate(cursor);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return null;
    }

    public TrackingTrapTemplate getTrackingTrapTemplateFromDatabaseId(long database_id) {
        Cursor cursor = null;
        try {
            open();
            // Looks the template up by its server id rather than its local _id.
            cursor = database.query(
                    "tracking_trap_templates",
                    allColumns,
                    "databaseId = " + database_id,
                    null, null, null, null);

            // With databaseId 42 on two rows the count is 2, so deleteAll empties the table and
            // the method returns null; later lookups also return null until the templates are
            // loaded again.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                return cursorToTrackingTrapTemplate(cursor);
            } else if(cursor.getCount() > 1){
                // Duplicate database ids: wipe the table
                deleteAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        // Reached when there is no match, after a duplicate wipe, or after a caught exception.
        return null;
    }

    public void updateTrackingTrapTemplate(TrackingTrapTemplate template) {
        try {
            open();
            // Rows are matched by local _id, so template.id must come from an earlier insert or
            // read; only databaseId and name are written.
            database.update("tracking_trap_templates",
                    objToValues(template),
                    "_id = " + template.id, null);
        } catch (Exception e) {
            // Failures here are printed but not sent to Log, unlike the other methods.
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void deleteTrackingTrapTemplate(long tracking_trap_template_id) {
        try {
            open();

            database.delete(
                    "tracking_trap_templates",
                    "_id = " + tracking_trap_template_id,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    public Cursor getAllTrackingTrapTemplates() {
        Cursor cursor = null;
        try {
            open();

            // Sorted by name; the empty selection adds no WHERE clause, and the caller must close
            // the returned cursor.
            cursor = database.query(
                    "tracking_trap_templates",
                    allColumns,
                    "",
                    null, null, null, "name ASC");


            return cursor;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public Cursor getAllTrackingTrapTemplatesFromCategory(long category_id) {
        Cursor cursor = null;
        try {
            open();

            // Filters on tracking_trap_category_id and sorts by name; the caller owns the cursor,
            // and null means the query failed.
            cursor = database.query(
                    "tracking_trap_templates",
                    allColumns,
                    "tracking_trap_category_id = " + category_id,
                    null, null, null, "name ASC");


            return cursor;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return null;
    }

    public void deleteAll() {
        try {
            open();

            // A null where clause deletes every row; getTrackingTrapTemplateFromDatabaseId also
            // calls this when it finds duplicates.
            database.delete(
                    "tracking_trap_templates",
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Expects the cursor to sit on a row; it sets id, databaseId and name only.
     */
    public TrackingTrapTemplate cursorToTrackingTrapTemplate(Cursor cursor) {
        TrackingTrapTemplate tracking_trap_template = new TrackingTrapTemplate();
        tracking_trap_template.id = cursor.getLong(cursor.getColumnIndex("_id"));
        tracking_trap_template.databaseId = cursor.getLong(cursor.getColumnIndex("databaseId"));
        tracking_trap_template.name = cursor.getString(cursor.getColumnIndex("name"));

        return tracking_trap_template;
    }

    /**
     * Leaves out _id so SQLite assigns it; only databaseId and name are written.
     */
    private ContentValues objToValues(TrackingTrapTemplate t) {
        ContentValues values = new ContentValues();
        values.put("databaseId", t.databaseId);
        values.put("name", t.name);

        return values;
    }

    public void insertMassive(TrackingTrapTemplateListDTO data) {
        // All rows are inserted inside one transaction on the database field as an earlier open()
        // left it.
        database.beginTransaction();
        try {

            for (TrackingTrapTemplateDTO trackingTrapTemplateDTO : data.tracking_trap_templates) {
                // Each DTO is converted through TrackingTrapTemplateBinding before it is flattened
                // into column values.
                TrackingTrapTemplate trackingTrapTemplate = TrackingTrapTemplateBinding.DTOtoModel(trackingTrapTemplateDTO);
                ContentValues values = objToValues(trackingTrapTemplate);
                // insert returns -1 instead of throwing when a row fails, so one rejected row does
                // not abort the batch.
                database.insert("tracking_trap_templates",
                        null,
                        values);
            }
            // Marking success before endTransaction commits the batch; if an exception skips this
            // line, endTransaction rolls back every insert and the exception reaches the caller.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Resolves each link row's tracking_trap_template_id through
     * getTrackingTrapTemplateFromDatabaseId, so link rows hold server databaseIds. Unresolvable
     * links are dropped. One lookup runs per link, and a duplicate found during a lookup wipes the
     * table partway through the loop. The link cursor is closed before returning.
     */
    public List<TrackingTrapTemplate> getAllFromTrapDatabaseId(long tracking_trap_database_id){
        TrackingTrapTrapTemplatesDataSource trackingTrapTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(context);
        List<TrackingTrapTemplate> list = new ArrayList<>();

        Cursor c = trackingTrapTrapTemplatesDataSource.getAllTrackingTrapTrapTemplatesFromTrap(tracking_trap_database_id);
        // moveToFirst returns false on an empty cursor, so a trap with no links yields an empty
        // list.
        if (c != null && c.moveToFirst()) {
            do {
                // Each lookup opens and closes its own cursor on the templates table while the
                // link cursor stays open.
                TrackingTrapTemplate trackingTrapTemplate = getTrackingTrapTemplateFromDatabaseId(
                        trackingTrapTrapTemplatesDataSource.cursorToTrackingTrapTemplate(c).tracking_trap_template_id);
                if(trackingTrapTemplate != null) {
                    list.add(trackingTrapTemplate);
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return list;
    }

    /**
     * Same resolution as getAllFromTrapDatabaseId, but it selects the link rows by the trap's
     * internal id. The link cursor is also closed before returning.
     */
    public List<TrackingTrapTemplate> getAllFromTrapInternalId(long trackingTrapInternalId){
        TrackingTrapTrapTemplatesDataSource trackingTrapTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTrapTemplatesDataSource(context);
        List<TrackingTrapTemplate> list = new ArrayList<>();

        Cursor c = trackingTrapTrapTemplatesDataSource.getAllTrackingTrapTrapTemplatesFromTrapInternalId(trackingTrapInternalId);
        // A null or empty link cursor leaves the list empty, as in getAllFromTrapDatabaseId.
        if (c != null && c.moveToFirst()) {
            do {
                TrackingTrapTemplate trackingTrapTemplate = getTrackingTrapTemplateFromDatabaseId(
                        trackingTrapTrapTemplatesDataSource.cursorToTrackingTrapTemplate(c).tracking_trap_template_id);
                if(trackingTrapTemplate != null) {
                    list.add(trackingTrapTemplate);
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return list;
    }
}
