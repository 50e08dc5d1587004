package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Inspection Template Field values objects
 */
public class HelperInspectionsFieldsValues extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "inspections_fields_values.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs; onUpgrade below has
     * no migration steps for this table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_INSPECTIONS_FIELDS_VALUES = "inspections_fields_values";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    /**
     * These ids point into tables in other database files, so links are kept by value only.
     */
    public static final String COLUMN_INSPECTION_ID = "inspection_id";
    public static final String COLUMN_INSPECTION_TEMPLATE_FIELD_ID = "inspection_template_field_id";
    /**
     * All values are stored as text whatever the field type, so callers convert them when reading
     * and writing.
     */
    public static final String COLUMN_VALUE = "value";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table if not exists "
            + TABLE_INSPECTIONS_FIELDS_VALUES
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_INSPECTION_ID + " integer,"
            + COLUMN_INSPECTION_TEMPLATE_FIELD_ID + " integer,"
            + COLUMN_VALUE + " text"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperInspectionsFieldsValues mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperInspectionsFieldsValues object
     */
    public static HelperInspectionsFieldsValues getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperInspectionsFieldsValues(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperInspectionsFieldsValues(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Method called automatically by Android to create the database and execute the creation of the
     * table when the database is first created. Execute the create table statement on the database.
     * @param database  SQLiteDatabase object
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // "if not exists" makes this statement a no-op when the table is already there.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Method called by Android when upgrading the database; there is nothing to migrate for this
     * table.
     * @param db            SQLiteDatabase object
     * @param oldVersion    Old version of the database
     * @param newVersion    New version of the database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
