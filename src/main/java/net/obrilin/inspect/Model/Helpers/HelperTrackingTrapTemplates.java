/*
 * Creates and opens its own SQLite file with one table of trap templates. Each template has a name
 * and a category id next to its local _id and databaseId. The shared helper comes from
 * getInstance, and the table is created on the first database access.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrapTemplates extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TRAP_TEMPLATES = "tracking_trap_templates";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TRACKING_TRAP_CATEGORY_ID = "tracking_trap_category_id";

    private static HelperTrackingTrapTemplates mInstance;
    public static final String DATABASE_NAME = "tracking_trap_templates.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * tracking_trap_category_id is a bare integer. The category table sits in another database
     * file, so no constraint ties the two together.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP_TEMPLATES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_TRACKING_TRAP_CATEGORY_ID + " integer"
            + ");";

    /**
     * Returns the single helper, creating it from the application context on first use.
     */
    public static HelperTrackingTrapTemplates getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrapTemplates(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTrapTemplates(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper invokes this only when the file does not exist yet.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Schema version 1 has no migrations. Raising DATABASE_VERSION requires adding steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
