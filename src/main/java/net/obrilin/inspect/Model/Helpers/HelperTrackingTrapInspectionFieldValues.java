/*
 * Creates and opens a separate SQLite file storing one value per row, keyed by an inspection id
 * and a template field id. The value is kept as text whatever the field type. Public column
 * constants support queries elsewhere. getInstance returns the single shared helper, and the table
 * is created lazily on first access.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrapInspectionFieldValues extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TRAP_INSPECTION_FIELD_VALUES = "tracking_trap_inspection_field_values";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_TRACKING_TRAP_INSPECTION_ID ="tracking_trap_inspection_id";
    public static final String COLUMN_TRACKING_TRAP_TEMPLATE_FIELD_ID ="tracking_trap_templates_field_id";
    public static final String COLUMN_VALUE ="value";

    private static HelperTrackingTrapInspectionFieldValues mInstance;
    public static final String DATABASE_NAME = "tracking_trap_inspection_field_values.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Both link columns are plain integers with no declared foreign key or unique pair, so the
     * same inspection and field can appear in more than one row. Values are TEXT, so numeric field
     * input is stored and compared as strings unless callers convert it.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP_INSPECTION_FIELD_VALUES + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_TRACKING_TRAP_INSPECTION_ID + " integer,"
            + COLUMN_TRACKING_TRAP_TEMPLATE_FIELD_ID + " integer,"
            + COLUMN_VALUE + " text"
            + ");";

    /**
     * Hands back the one shared helper, building it from the application context on the first
     * call.
     */
    public static HelperTrackingTrapInspectionFieldValues getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrapInspectionFieldValues(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTrapInspectionFieldValues(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Executed only when the database file is created.
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * No migrations are defined for version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
