/*
 * Opens a local SQLite database file, user_roles.db, that holds one user_roles table with an
 * autoincrement _id key and an integer role_id column. getInstance gives out one shared helper.
 * SQLiteOpenHelper calls onCreate to run the table's CREATE statement when it first creates the
 * file.
 */
package net.obrilin.inspect.Model.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperUserRoles extends SQLiteOpenHelper {

    private static HelperUserRoles mInstance = null;

    public HelperUserRoles(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static HelperUserRoles getInstance(Context ctx) {

        // The helper is built on getApplicationContext, so the shared instance holds no Activity
        // context. Later calls return the first instance, whatever context they pass in.
        if (mInstance == null) {
            mInstance = new HelperUserRoles(ctx.getApplicationContext());
        }
        return mInstance;
    }


    public static final String TABLE_USER_ROLES = "user_roles";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ROLE_ID = "role_id";

    /**
     * IF NOT EXISTS means running this statement against a file that already has the table leaves
     * that table as it is.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_ROLES +
            "("  +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_ROLE_ID + " integer" +

            ");";


    public static final String DATABASE_NAME = "user_roles.db";
    public static final int DATABASE_VERSION = 1;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
