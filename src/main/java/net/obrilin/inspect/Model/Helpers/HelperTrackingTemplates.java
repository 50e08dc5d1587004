/*
 * Creates and opens its own SQLite file holding one table of named templates, each with a local
 * _id and a separate databaseId. Callers get the shared helper through getInstance.
 * SQLiteOpenHelper runs onCreate lazily the first time a database handle is requested.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTemplates extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TEMPLATE = "tracking_templates";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME = "name";

    private static HelperTrackingTemplates mInstance;
    public static final String DATABASE_NAME = "tracking_templates.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Template rows carry only a name next to the two ids.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TEMPLATE + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text"
            + ");";

    /**
     * Single shared helper, created on first use from the application context and reused after
     * that.
     */
    public static HelperTrackingTemplates getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTemplates(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTemplates(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only for a brand-new file, so schema changes here never reach databases that
        // already exist.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty because version 1 is the only schema. A later version needs its ALTER steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
