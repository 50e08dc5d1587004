package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Tracking Incidence Grades of Tracking Incidence Inspection
 * objects
 */
public class HelperTrackingIncidenceGrades  extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "tracking_incidence_grades.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs; onUpgrade below has
     * no migration steps for this table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_TRACKING_INSPECTION_GRADES  = "tracking_incidence_grades";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    /**
     * Several grade rows can point to one incidence inspection; the link is by value to a table in
     * another file.
     */
    public static final String COLUMN_TRACKING_INCIDENCE_INSPECTION_ID = "tracking_incidence_inspection_id";
    /**
     * Coordinates are stored as text, so they are not compared as numbers in SQL.
     */
    public static final String COLUMN_GPS_X = "gps_x";
    public static final String COLUMN_GPS_Y = "gps_y";
    /**
     * The grade is stored as real, so it can hold fractions, unlike the integer columns.
     */
    public static final String COLUMN_GRADE = "grade";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TRACKING_INSPECTION_GRADES
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_TRACKING_INCIDENCE_INSPECTION_ID + " integer,"
            + COLUMN_GPS_X + " text,"
            + COLUMN_GPS_Y + " text,"
            + COLUMN_GRADE + " real"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperTrackingIncidenceGrades mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperTrackingIncidenceGrades object
     */
    public static HelperTrackingIncidenceGrades getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperTrackingIncidenceGrades(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperTrackingIncidenceGrades(Context context) {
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
