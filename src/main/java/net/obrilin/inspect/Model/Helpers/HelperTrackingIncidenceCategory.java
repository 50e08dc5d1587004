package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Tracking Incidence Category objects
 */
public class HelperTrackingIncidenceCategory  extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "tracking_incidence_categories.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs; onUpgrade below has
     * no migration steps for this table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_TRACKING_INCIDENCE_CATEGORY  = "tracking_incidence_categories";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * This holds a separate id next to the local autoincrement key; the two are not kept equal, so
     * lookups must pick the right one.
     */
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_NAME = "name";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_INCIDENCE_CATEGORY
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_NAME + " text"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperTrackingIncidenceCategory mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperTrackingIncidenceCategory object
     */
    public static HelperTrackingIncidenceCategory getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperTrackingIncidenceCategory(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperTrackingIncidenceCategory(Context context) {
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
