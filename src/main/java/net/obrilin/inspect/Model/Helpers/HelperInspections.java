package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Inspection objects
 */
public class HelperInspections extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "inspections.db";
    /**
     * Version 2 added the owner_visible column; a version 1 install gets it through onUpgrade.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_INSPECTIONS = "inspections";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_INSPECTION_TEMPLATE_ID = "inspection_template_id";
    public static final String COLUMN_PARCEL_ID = "parcel_id";
    public static final String COLUMN_TECHNICIAN_ID = "technician_id";
    public static final String COLUMN_NAME = "name";
    /**
     * Up to three photos per inspection, each stored as a path string rather than image data.
     */
    public static final String COLUMN_PHOTO_PATH_1 = "photo_path_1";
    public static final String COLUMN_PHOTO_PATH_2 = "photo_path_2";
    public static final String COLUMN_PHOTO_PATH_3 = "photo_path_3";
    /**
     * Coordinates are stored as text, so they are not compared or sorted as numbers in SQL.
     */
    public static final String COLUMN_X = "x";
    public static final String COLUMN_Y = "y";
    public static final String COLUMN_X_GPS = "x_gps";
    public static final String COLUMN_Y_GPS = "y_gps";
    /**
     * Stored as an integer column; the unit and epoch depend on the code that writes it.
     */
    public static final String COLUMN_DATETIME = "datetime";
    public static final String COLUMN_SYNC = "sync";
    public static final String COLUMN_NOTIFIED = "notified";
    public static final String COLUMN_OWNER_VISIBLE = "owner_visible";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table if not exists "
            + TABLE_INSPECTIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_INSPECTION_TEMPLATE_ID + " integer,"
            + COLUMN_PARCEL_ID + " integer,"
            + COLUMN_TECHNICIAN_ID + " integer,"
            + COLUMN_NAME + " text,"
            + COLUMN_PHOTO_PATH_1 + " text,"
            + COLUMN_PHOTO_PATH_2 + " text,"
            + COLUMN_PHOTO_PATH_3 + " text,"
            + COLUMN_X + " text,"
            + COLUMN_Y + " text,"
            + COLUMN_X_GPS + " text,"
            + COLUMN_Y_GPS + " text,"
            + COLUMN_DATETIME + " integer,"
            + COLUMN_SYNC + " integer, "
            + COLUMN_NOTIFIED + " integer, "
            + COLUMN_OWNER_VISIBLE + " integer"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperInspections mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperInspections object
     */
    public static HelperInspections getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperInspections(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperInspections(Context context) {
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
        // Fresh installs get every column, owner_visible included, from the create statement, so
        // onUpgrade runs only for existing files.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Method called by Android when upgrading the database; adds the columns missing in older
     * versions of the table.
     * @param db            SQLiteDatabase object
     * @param oldVersion    Old version of the database
     * @param newVersion    New version of the database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keyed on the old version, so each case adds only what that version lacked.
        switch(oldVersion) {
            case 1:
                // Rows that already exist get NULL in this column, because no default is given.
                db.execSQL("ALTER TABLE "+TABLE_INSPECTIONS+" ADD COLUMN "+COLUMN_OWNER_VISIBLE+" INTEGER");
        }
    }
}
