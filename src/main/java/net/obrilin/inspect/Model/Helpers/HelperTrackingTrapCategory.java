/*
 * Creates and opens its own SQLite file with one table of trap categories, each with a name and a
 * description. A local _id and a separate databaseId identify each row. The shared helper comes
 * from getInstance, and the table is created on the first database access.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrapCategory extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TRAP_CATEGORY = "tracking_trap_categories";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_DESCRIPTION ="description";

    private static HelperTrackingTrapCategory mInstance;
    public static final String DATABASE_NAME = "tracking_trap_categories.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * No uniqueness is declared on databaseId or name, so inserting the same category twice stores
     * two rows.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP_CATEGORY + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_DESCRIPTION + " text"
            + ");";

    /**
     * Returns one shared helper, created on first use from the application context.
     */
    public static HelperTrackingTrapCategory getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrapCategory(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTrapCategory(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the file is first created.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Version 1 is the only schema, so there is nothing to migrate. A version bump needs matching
     * ALTER steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
