/*
 * Creates and migrates a separate SQLite file with one table of field definitions for trap
 * templates. Each field has a name, a type, available values, a sort order and three threshold
 * columns, all thresholds stored as text. Callers reach the shared helper through getInstance. The
 * table is created for a new file, and a version 1 file gains the threshold columns through
 * onUpgrade.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperTrackingTrapTemplatesFields extends SQLiteOpenHelper {
    public static final String TABLE_TRACKING_TRAP_TEMPLATES_FIELDS = "tracking_trap_templates_fields";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME ="name";
    public static final String COLUMN_TYPE ="type";
    public static final String COLUMN_TRACKING_TRAP_TEMPLATE_ID ="tracking_trap_template_id";
    public static final String COLUMN_AVAILABLE_VALUES ="available_values";
    public static final String COLUMN_SORT_ORDER ="sort_order";
    /**
     * The three threshold columns exist in version 2 only and are added by onUpgrade on older
     * files.
     */
    public static final String COLUMN_THRESHOLD_MAX ="threshold_max";
    public static final String COLUMN_THRESHOLD_MIN ="threshold_min";
    public static final String COLUMN_THRESHOLDS_BETWEEN_TRACKING ="threshold_between_tracking";

    private static HelperTrackingTrapTemplatesFields mInstance;
    public static final String DATABASE_NAME = "tracking_trap_templates_fields.db";
    /**
     * Going from 1 to 2 is what routes existing files through the threshold migration.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Fresh files get the threshold columns before sort_order. Upgraded files get them appended
     * after sort_order, so column positions differ between installs and reads must go by name.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_TRAP_TEMPLATES_FIELDS + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_TRACKING_TRAP_TEMPLATE_ID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_TYPE + " text,"
            + COLUMN_AVAILABLE_VALUES + " text,"
            + COLUMN_THRESHOLD_MAX + " text,"
            + COLUMN_THRESHOLD_MIN + " text,"
            + COLUMN_THRESHOLDS_BETWEEN_TRACKING + " text,"
            + COLUMN_SORT_ORDER + " integer"
            + ");";

    /**
     * Builds the shared helper on the first call from the application context and reuses it
     * afterwards.
     */
    public static HelperTrackingTrapTemplatesFields getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new HelperTrackingTrapTemplatesFields(ctx.getApplicationContext());
        }

        return mInstance;
    }
    public HelperTrackingTrapTemplatesFields(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only reached when the database file is being created at version 2.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, oldVersion 1 with DATABASE_VERSION 2 runs all three ALTERs, and every
        // existing row starts with NULL thresholds. A future version needs a separate branch,
        // since this check matches only oldVersion 1.
        if (oldVersion == 1) {
            // These literal names match COLUMN_THRESHOLD_MAX, COLUMN_THRESHOLD_MIN and
            // COLUMN_THRESHOLDS_BETWEEN_TRACKING.
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP_TEMPLATES_FIELDS + " ADD COLUMN threshold_max TEXT");
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP_TEMPLATES_FIELDS + " ADD COLUMN threshold_min TEXT");
            db.execSQL("ALTER TABLE " + TABLE_TRACKING_TRAP_TEMPLATES_FIELDS + " ADD COLUMN threshold_between_tracking TEXT");
        }
    }
}
