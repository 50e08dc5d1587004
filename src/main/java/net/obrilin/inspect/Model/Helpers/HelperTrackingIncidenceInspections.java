package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Tracking Incidence Inspection objects
 */
public class HelperTrackingIncidenceInspections extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "tracking_incidence_inspections.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs; onUpgrade below has
     * no migration steps for this table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_TRACKING_INCIDENCE_INSPECTIONS  = "tracking_incidence_inspections";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME = "name";
    /**
     * Stored as an integer column; the unit depends on the code that writes it.
     */
    public static final String COLUMN_DATETIME = "datetime";
    public static final String COLUMN_TECHNICIAN_ID = "technician_id";
    public static final String COLUMN_PARCEL_ID = "parcel_id";
    /**
     * Holds a category id by value; categories live in their own database file.
     */
    public static final String COLUMN_CATEGORY_ID = "category_id";
    /**
     * The notified, owner_visible and sync flags are integer columns, since SQLite has no boolean
     * type.
     */
    public static final String COLUMN_NOTIFIED = "notified";
    public static final String COLUMN_OWNER_VISIBLE = "owner_visible";
    public static final String COLUMN_SYNC = "sync";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_INCIDENCE_INSPECTIONS
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_DATETIME + " integer,"
            + COLUMN_TECHNICIAN_ID + " integer,"
            + COLUMN_PARCEL_ID + " integer,"
            + COLUMN_CATEGORY_ID + " integer,"
            + COLUMN_NOTIFIED + " integer,"
            + COLUMN_OWNER_VISIBLE + " integer,"
            + COLUMN_SYNC + " integer"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperTrackingIncidenceInspections mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperTrackingIncidenceInspections object
     */
    public static HelperTrackingIncidenceInspections getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperTrackingIncidenceInspections(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperTrackingIncidenceInspections(Context context) {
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
