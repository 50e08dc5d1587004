package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper created to store the Parcel objects
 */
public class HelperParcels extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "parcels.db";
    /**
     * Version 4 matches the last migration step in onUpgrade; a new column needs this raised and a
     * new case 4 added.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String TABLE_PARCELS = "parcels";
    /**
     * The "_id" name is the column Android cursor adapters expect as the row identifier.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATABASEID = "databaseId";
    public static final String COLUMN_OWNER_ID = "owner_id";
    public static final String COLUMN_SIGPAC_CODE = "sigpac_code";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CUSTOM_ID = "custom_id";
    /**
     * The polygon is stored as one text value; its format is up to the code that writes it.
     */
    public static final String COLUMN_COORDINATES = "coordinates";
    public static final String COLUMN_CENTROID = "centroid";
    public static final String COLUMN_VISIBLE = "visible";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table if not exists "
            + TABLE_PARCELS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATABASEID + " integer,"
            + COLUMN_OWNER_ID + " integer,"
            + COLUMN_SIGPAC_CODE + " text,"
            + COLUMN_NAME + " text,"
            + COLUMN_CUSTOM_ID + " text, "
            + COLUMN_COORDINATES + " text, "
            + COLUMN_CENTROID + " text, "
            + COLUMN_VISIBLE + " integer"
            + ");";

    /**
     * One shared instance per process, so every caller uses the same open database connection.
     */
    private static HelperParcels mInstance = null;

    /**
     * Static method to get the current instance of the class
     * @param ctx   Context to be used
     * @return  HelperParcels object
     */
    public static HelperParcels getInstance(Context ctx) {
        // The null check is not synchronized, so two threads calling at once could each build a
        // helper.
        if (mInstance == null) {
            // The application context is kept, so an Activity passed in is not held for the life
            // of the process.
            mInstance = new HelperParcels(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor for the class, initializes the super class and pass on the context parameter and
     * name and version of database to be used.
     * @param context   Context to be used
     */
    public HelperParcels(Context context) {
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
        // Fresh installs get all columns from the create statement, so the migrations in onUpgrade
        // never run on them.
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
        // Cases fall through so every later migration step is applied as well
        switch(oldVersion) {
            // Starting at version 1 runs all three steps, for example 1 to 4 adds coordinates,
            // centroid and visible in that order.
            case 1:
                db.execSQL("ALTER TABLE "+TABLE_PARCELS+" ADD COLUMN "+COLUMN_COORDINATES+" TEXT");
            // A version 2 install already has coordinates, so it enters here and adds centroid,
            // then visible.
            case 2:
                db.execSQL("ALTER TABLE "+TABLE_PARCELS+" ADD COLUMN "+COLUMN_CENTROID+" TEXT");
            case 3:
                // Existing rows get NULL for visible, since no default is given.
                db.execSQL("ALTER TABLE "+TABLE_PARCELS+" ADD COLUMN "+COLUMN_VISIBLE+" INTEGER");
        }
    }
}
