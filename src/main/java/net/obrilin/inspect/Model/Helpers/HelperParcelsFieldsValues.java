package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Parcel Field Values objects
 */
public class HelperParcelsFieldsValues extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "parcels_fields_values.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs; onUpgrade below has
     * no migration steps for this table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_PARCELS_FIELDS_VALUES = "parcels_fields_values";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_PARCEL_ID = "parcel_id";
    /**
     * Field and template are stored by name rather than by id, so each row can be read without any
     * other table.
     */
    public static final String COLUMN_FIELD_NAME = "field_name";
    /**
     * The value is stored as text, and field_type records how it is to be read.
     */
    public static final String COLUMN_FIELD_VALUE = "field_value";
    public static final String COLUMN_TEMPLATE_NAME = "template_name";
    public static final String COLUMN_FIELD_TYPE = "field_type";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table if not exists "
            + TABLE_PARCELS_FIELDS_VALUES
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_PARCEL_ID + " integer,"
            + COLUMN_FIELD_NAME + " text,"
            + COLUMN_FIELD_VALUE + " text,"
            + COLUMN_TEMPLATE_NAME + " text, "
            + COLUMN_FIELD_TYPE + " text"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperParcelsFieldsValues mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperParcelsFieldsValues object
     */
    public static HelperParcelsFieldsValues getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperParcelsFieldsValues(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperParcelsFieldsValues(Context context) {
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
