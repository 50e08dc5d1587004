/*
 * Creates and migrates a standalone SQLite file with one table of trap inspection records. Each
 * record holds a name, a datetime stored as an integer, a technician id, a template id, two trap
 * references, text coordinates, up to three photo paths, observations and three integer flags.
 * getInstance supplies one shared helper. SQLiteOpenHelper runs onCreate for new files and
 * onUpgrade when a stored version 1 file is opened at DATABASE_VERSION 2.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrapInspections extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TRAP_INSPECTION = "tracking_trap_inspections";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_DATETIME ="datetime";
    public static final String COLUMN_TECHNICIAN_ID ="technician_id";
    public static final String COLUMN_TRACKING_TRAP_TEMPLATE_ID ="tracking_trap_template_id";
    /**
     * The trap is referenced twice: tracking_trap_id holds one integer id, and
     * tracking_trap_internal_id holds a second one. Queries must pick whichever column was filled
     * for the row.
     */
    public static final String COLUMN_TRACKING_TRAP_ID ="tracking_trap_id";
    public static final String COLUMN_TRACKING_TRAP_INTERNAL_ID ="tracking_trap_internal_id";
    public static final String COLUMN_GPS_X ="gps_x";
    public static final String COLUMN_GPS_Y ="gps_y";
    /**
     * Photos are stored as paths in three fixed columns, so one inspection holds at most three.
     */
    public static final String COLUMN_PHOTO_PATH_1 ="photo_path_1";
    public static final String COLUMN_PHOTO_PATH_2 ="photo_path_2";
    public static final String COLUMN_PHOTO_PATH_3 ="photo_path_3";
    public static final String COLUMN_OBSERVATIONS ="observations";
    /**
     * notified, owner_visible and sync are declared integer. The schema gives them no default, so
     * unset values read back as NULL.
     */
    public static final String COLUMN_NOTIFIED ="notified";
    public static final String COLUMN_OWNER_VISIBLE ="owner_visible";
    public static final String COLUMN_SYNC ="sync";

    private static HelperTrackingTrapInspections mInstance;
    public static final String DATABASE_NAME = "tracking_trap_inspections.db";
    /**
     * Version 2 triggers the single ALTER in onUpgrade for files created at version 1.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * The column order here is the order a fresh file gets. Upgraded files receive
     * tracking_trap_internal_id at the end of the table instead, so code must read columns by
     * name, not by position.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP_INSPECTION + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_DATETIME + " integer,"
            + COLUMN_TECHNICIAN_ID + " integer,"
            + COLUMN_TRACKING_TRAP_TEMPLATE_ID + " integer,"
            + COLUMN_TRACKING_TRAP_ID+ " integer,"
            + COLUMN_TRACKING_TRAP_INTERNAL_ID + " integer,"
            + COLUMN_GPS_X + " text,"
            + COLUMN_GPS_Y + " text,"
            + COLUMN_PHOTO_PATH_1 + " text,"
            + COLUMN_PHOTO_PATH_2 + " text,"
            + COLUMN_PHOTO_PATH_3 + " text,"
            + COLUMN_OBSERVATIONS + " text,"
            + COLUMN_NOTIFIED + " integer,"
            + COLUMN_OWNER_VISIBLE + " integer,"
            + COLUMN_SYNC + " integer"
            + ");";

    /**
     * Lazily creates the shared helper from the application context and returns it on every later
     * call.
     */
    public static HelperTrackingTrapInspections getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrapInspections(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTrapInspections(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a file that has no schema yet, and creates the table already at version 2
        // layout.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a file stored at version 1 and opened with version 2 enters with oldVersion
        // 1 and gains one column. Existing rows get NULL in it.
        if(oldVersion == 1){
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP_INSPECTION + " ADD COLUMN tracking_trap_internal_id integer");
        }
    }
}
