/*
 * Creates and opens a standalone SQLite file holding a link table between traps and trap
 * templates. Each row pairs a template id with a trap, referenced either by tracking_trap_id or by
 * tracking_trap_internal_id. getInstance returns the shared helper, and the table is created on
 * the first database access.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrapTrapTemplates extends SQLiteOpenHelper {
    /**
     * Unlike the other tables, this one has no databaseId column, so its rows are identified by
     * the local _id alone.
     */
    public static final String TABLE_TRACKING_TRAP_TRAP_TEMPLATES = "tracking_trap_trap_templates";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TRACKING_TRAP_ID = "tracking_trap_id";
    public static final String COLUMN_TRACKING_TRAP_INTERNAL_ID = "tracking_trap_internal_id";
    public static final String COLUMN_TRACKING_TRAP_TEMPLATE_ID = "tracking_trap_template_id";

    private static HelperTrackingTrapTrapTemplates mInstance;
    public static final String DATABASE_NAME = "tracking_trap_trap_templates.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * No unique constraint covers the trap and template pair, so repeating an insert adds a
     * duplicate link row.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP_TRAP_TEMPLATES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TRACKING_TRAP_ID + " integer,"
            + COLUMN_TRACKING_TRAP_INTERNAL_ID + " integer,"
            + COLUMN_TRACKING_TRAP_TEMPLATE_ID + " integer"
            + ");";

    /**
     * Returns the single helper, creating it from the application context on the first call.
     */
    public static HelperTrackingTrapTrapTemplates getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrapTrapTemplates(ctx.getApplicationContext());
        }
        return mInstance;
    }
    public HelperTrackingTrapTrapTemplates(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is created.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Version 1 has no migrations, so nothing runs here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
