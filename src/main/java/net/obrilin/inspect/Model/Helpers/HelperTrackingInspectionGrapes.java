/*
 * Defines the schema of a standalone SQLite database file with one table, and opens that file.
 * Each row links to an inspection by an integer id, stores x and y coordinates as text, and holds
 * free-text observations. The public column constants let other code build queries and
 * ContentValues without retyping names. getInstance hands out one shared helper. SQLiteOpenHelper
 * opens or creates the file only when a readable or writable handle is first requested.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingInspectionGrapes extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_INSPECTION_GRAPES = "tracking_inspection_grapes";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_TRACKING_INSPECTION_ID ="tracking_inspection_id";
    public static final String COLUMN_GPS_X ="gps_x";
    public static final String COLUMN_GPS_Y ="gps_y";
    public static final String COLUMN_OBSERVATIONS ="observations";

    private static HelperTrackingInspectionGrapes mInstance;
    public static final String DATABASE_NAME = "tracking_inspection_grapes.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS makes the statement a no-op if the table is already present. _id is the local
     * AUTOINCREMENT key. databaseId is a separate plain integer column.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_INSPECTION_GRAPES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_TRACKING_INSPECTION_ID + " integer,"
            + COLUMN_GPS_X + " text,"
            + COLUMN_GPS_Y+ " text,"
            + COLUMN_OBSERVATIONS + " text"
            + ");";

    /**
     * Builds the helper on the first call and returns that same object on later calls, whatever
     * Context they pass. Taking the application context stops the helper from keeping a
     * short-lived Activity alive.
     */
    public static HelperTrackingInspectionGrapes getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingInspectionGrapes(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingInspectionGrapes(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file has no schema version yet.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * With DATABASE_VERSION at 1 this is not reached. Raising the version without adding steps
     * here would leave existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
