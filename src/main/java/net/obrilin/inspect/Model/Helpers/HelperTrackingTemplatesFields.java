/*
 * Creates and opens a separate SQLite file for template field definitions. Each row names a field,
 * gives its type and its available values as text, and holds a sort order, and it points to a
 * template through tracking_template_id. The column constants are public for use in queries
 * elsewhere. getInstance returns one shared helper, and the table is created on the first database
 * access.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTemplatesFields extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TEMPLATES_FIELDS = "tracking_templates_fields";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_TYPE ="type";
    public static final String COLUMN_TRACKING_TEMPLATE_ID ="tracking_template_id";
    public static final String COLUMN_AVAILABLE_VALUES ="available_values";
    public static final String COLUMN_SORT_ORDER ="sort_order";

    private static HelperTrackingTemplatesFields mInstance;
    public static final String DATABASE_NAME = "tracking_templates_fields.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * tracking_template_id is a plain integer, not a declared foreign key, because the templates
     * table lives in a different database file. Nothing in SQLite keeps the two files consistent.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TEMPLATES_FIELDS + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_TRACKING_TEMPLATE_ID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_TYPE + " text,"
            + COLUMN_AVAILABLE_VALUES + " text,"
            + COLUMN_SORT_ORDER + " integer"
            + ");";

    /**
     * Returns the one shared instance, creating it from the application context on the first call.
     */
    public static HelperTrackingTemplatesFields getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTemplatesFields(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTemplatesFields(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file is first created at DATABASE_VERSION.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * No migrations exist for this schema, so a version bump would change nothing in existing
     * files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
