/*
 * Keeps the link rows in tracking_trap_trap_templates, which pair a tracking trap with a template;
 * a trap is identified both by tracking_trap_id and by tracking_trap_internal_id. Most methods
 * open the writable database from the shared helper, run one statement and log failures instead of
 * throwing. Because close has an empty body, the connection and any returned cursors stay usable
 * after a call. insertFromTrap neither opens nor catches, so open must already have run.
 * updateTrackingTrapDatabaseId rewrites tracking_trap_id for the rows matched by their internal
 * id.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Response.TrackingTrapDTO;
import net.obrilin.inspect.Model.Helpers.HelperTrackingTrapTrapTemplates;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTrapTemplate;

public class TrackingTrapTrapTemplatesDataSource {


    private SQLiteDatabase database;
    private Context context;
    private HelperTrackingTrapTrapTemplates dbHelper;
    private String[] allColumns = {
        "_id",
        "tracking_trap_id",
        "tracking_trap_internal_id",
        "tracking_trap_template_id"
    };

    public TrackingTrapTrapTemplatesDataSource(Context c) {
        context = c;
        dbHelper = HelperTrackingTrapTrapTemplates.getInstance(c);
    }

    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
    }

    public boolean isOpen() {
        if (this.database != null) {
            return this.database.isOpen();
        }
        return false;
    }

    public TrackingTrapTrapTemplate createTrackingTrapTrapTemplate(TrackingTrapTrapTemplate em) {
        try {
            this.open();
            // insertOrThrow throws on a failed insert, and the catch logs it, so em keeps its
            // previous id rather than receiving -1.
            long insertId = database.insertOrThrow("tracking_trap_trap_templates", null, objToValues(em));
            em.id = insertId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());

        } finally {
            this.close();
        }
        return em;
    }

    public TrackingTrapTrapTemplate getTrackingTrapTrapTemplate(long _id) {
        Cursor cursor = null;
        try {

            this.open();
            cursor = database.query("tracking_trap_trap_templates",
                allColumns, "_id" + " = " + _id, null,
                null, null, null);
            // Null is returned for no match, for more than one match and for any exception; the
            // cursor is closed in finally on every path.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                return cursorToTrackingTrapTemplate(cursor);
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
            this.close();
        }

    }

    public void updateTrackingTrapTrapTemplate(TrackingTrapTrapTemplate dto) {
        try {
            this.open();
            // Matches the row by dto.id; since objToValues omits _id, the key itself never
            // changes. Failures are printed but not sent to Log.
            database.update("tracking_trap_trap_templates", objToValues(dto), "_id" + " = " + dto.id, null);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            this.close();
        }
    }

    public void deleteTrackingTrapTrapTemplate(long _id) {
        try {
            this.open();
            database.delete("tracking_trap_trap_templates", "_id"
                + " = " + _id, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
    }




    /**
     * Returns an unclosed cursor over the links of one tracking_trap_id, in no set order, or null
     * on error; the caller must close it.
     */
    public Cursor getAllTrackingTrapTrapTemplatesFromTrap(long tracking_trap_id) {
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("tracking_trap_trap_templates",
                allColumns, "tracking_trap_id" + " = " + tracking_trap_id, null, null, null,
                null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return cursor;
    }

    /**
     * Same as getAllTrackingTrapTrapTemplatesFromTrap but filtered on the internal id.
     */
    public Cursor getAllTrackingTrapTrapTemplatesFromTrapInternalId(long tracking_trap_internal_id) {
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("tracking_trap_trap_templates",
                allColumns, "tracking_trap_internal_id" + " = " + tracking_trap_internal_id, null, null, null,
                null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        }
        return cursor;
    }

    public void deleteAll() {
        try {
            this.open();
            database.delete("tracking_trap_trap_templates", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * Removes only the links whose tracking_trap_id matches, leaving other traps' links in place.
     */
    public void deleteAllFromTrap(long trackingTrapId) {
        try {
            this.open();
            database.delete("tracking_trap_trap_templates",
                "tracking_trap_id" + " = " + trackingTrapId,
                null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * Requires a cursor positioned on a row whose projection includes all four columns, as
     * allColumns does.
     */
    public TrackingTrapTrapTemplate cursorToTrackingTrapTemplate(Cursor cursor) {
        TrackingTrapTrapTemplate gm = new TrackingTrapTrapTemplate();

        gm.id = cursor.getLong(cursor.getColumnIndex("_id"));
        gm.tracking_trap_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_id"));
        gm.tracking_trap_internal_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_internal_id"));
        gm.tracking_trap_template_id = cursor.getLong(cursor.getColumnIndex("tracking_trap_template_id"));


        return gm;
    }

    private ContentValues objToValues(TrackingTrapTrapTemplate tr) {
        ContentValues args = new ContentValues();

        args.put("tracking_trap_id", tr.tracking_trap_id);
        args.put("tracking_trap_internal_id", tr.tracking_trap_internal_id);
        args.put("tracking_trap_template_id", tr.tracking_trap_template_id);


        return args;
    }

    /**
     * Writes one row per template id inside a single transaction: for dto.id 42 and templateIds
     * [3, 8] it inserts (42, 3) and (42, 8). tracking_trap_internal_id is whatever a new
     * TrackingTrapTrapTemplate holds, since the loop never sets it. insert returns -1 rather than
     * throwing, so a single failed row does not undo the others. An exception in the loop skips
     * setTransactionSuccessful, so all rows roll back and the exception reaches the caller.
     */
    public void insertFromTrap(TrackingTrapDTO dto) {
        database.beginTransaction();
        try {
            // prepare bulk insert
            for (Long m : dto.templateIds) {
                TrackingTrapTrapTemplate model = new TrackingTrapTrapTemplate();
                model.tracking_trap_id = dto.id;
                model.tracking_trap_template_id = m;
                ContentValues cv = objToValues(model);
                database.insert("tracking_trap_trap_templates", null, cv);
            }
            // Without this call, endTransaction would roll back every insert made in the loop.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Replaces tracking_trap_id on every link row whose internal id matches: for internalId 7 and
     * databaseId 120, all rows with tracking_trap_internal_id 7 get tracking_trap_id 120. Errors
     * are only printed.
     */
    public void updateTrackingTrapDatabaseId(long internalId, long databaseId) {
        ContentValues cv = new ContentValues();
        cv.put("tracking_trap_id", databaseId);
        try {
            this.open();
            database.update("tracking_trap_trap_templates", cv, "tracking_trap_internal_id" + " = " + internalId, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close();
        }
    }
}
