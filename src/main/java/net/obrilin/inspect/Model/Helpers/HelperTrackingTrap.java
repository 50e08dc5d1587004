/*
 * Creates and migrates a standalone SQLite file with one table of trap rows. Each row holds a
 * name, emails, a category id, text coordinates, created and end values stored as integers, two
 * pending-sync flags and a parcel id. Callers use the shared helper from getInstance.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when an existing file has a stored
 * version below DATABASE_VERSION.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrap extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TRAP = "tracking_traps";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAILS = "emails";
    public static final String COLUMN_TRACKING_TRAP_CATEGORY_ID = "tracking_trap_category_id";
    public static final String COLUMN_GPS_X = "gps_x";
    public static final String COLUMN_GPS_Y = "gps_y";
    public static final String COLUMN_CREATED_DATE = "created_date";
    public static final String COLUMN_END_DATE = "end_date";
    /**
     * These two columns are added by the version 2 migration in onUpgrade.
     */
    public static final String COLUMN_SYNC_LOCATION_PENDING = "sync_location_pending";
    public static final String COLUMN_SYNC_CREATE_PENDING = "sync_create_pending";
    public static final String COLUMN_PARCEL_ID = "parcel_id";


    private static HelperTrackingTrap mInstance;
    public static final String DATABASE_NAME = "tracking_traps.db";
    /**
     * Raising this to 2 is what makes existing version 1 files go through onUpgrade.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * A fresh install gets every column, including the migrated ones, straight from this statement
     * at version 2, so onUpgrade is skipped.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_EMAILS + " text,"
            + COLUMN_TRACKING_TRAP_CATEGORY_ID + " integer,"
            + COLUMN_GPS_X + " text,"
            + COLUMN_GPS_Y + " text,"
            + COLUMN_CREATED_DATE + " integer,"
            + COLUMN_END_DATE + " integer,"
            + COLUMN_SYNC_LOCATION_PENDING + " integer,"
            + COLUMN_SYNC_CREATE_PENDING + " integer,"
            + COLUMN_PARCEL_ID + " integer"
            + ");";

    /**
     * Lazily creates the single shared helper from the application context.
     */
    public static HelperTrackingTrap getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrap(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTrap(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Used only for files that do not exist yet.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a file stored at version 1 opened with DATABASE_VERSION 2 arrives here with
        // oldVersion 1 and gets three ALTER statements. A later version 3 would need its own
        // branch, because this check matches oldVersion 1 only.
        if(oldVersion == 1) {
            // The literal column names match COLUMN_SYNC_LOCATION_PENDING,
            // COLUMN_SYNC_CREATE_PENDING and COLUMN_EMAILS. Rows that existed before the migration
            // hold NULL in each added column.
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP + " ADD COLUMN sync_location_pending integer");
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP + " ADD COLUMN sync_create_pending integer");
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP + " ADD COLUMN emails TEXT");
        }
    }
}
