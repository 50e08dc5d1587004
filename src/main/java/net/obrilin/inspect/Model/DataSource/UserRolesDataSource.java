/*
 * Caches the current user's role ids in the user_roles table and answers permission questions from
 * it. insertMassive stores the role list and hasRole counts matching rows. The named checks
 * combine hasRole calls, each of which runs its own query on the writable database from the shared
 * helper.
 */
package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.DTO.Response.UserRolesDTO;
import net.obrilin.inspect.Model.Helpers.HelperUserRoles;

public class UserRolesDataSource {

    // Role IDs
    private static final int TECHNICIAN_ROLE_ID = 4;
    private static final int RESPONSIBLE_ROLE_ID = 5;
    private static final int MANAGER_ROLE_ID = 6;
    private static final int WORKER_ROLE_ID = 7;

    private SQLiteDatabase database;
    private Context context;
    private HelperUserRoles dbHelper;
    private String[] allColumns = {
            "_id",
            "role_id"
    };

    public UserRolesDataSource(Context c) {
        context = c;
        dbHelper = HelperUserRoles.getInstance(c);
    }

    public synchronized void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        if (this.database != null) {
            return this.database.isOpen();
        }
        return false;
    }

    public void close() {}

    public void deleteAll() {
        try {
            this.open();
            database.delete("user_roles", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            this.close();
        }
    }

    /**
     * Adds one row per role in a single transaction without clearing old rows, so calling it twice
     * without deleteAll stores each role twice; hasRole tolerates this because it only tests for
     * more than zero rows. There is no catch, so an exception rolls the inserts back and
     * propagates.
     */
    public void insertMassive(UserRolesDTO dto) {
        try {
            this.open();
            database.beginTransaction();
            for (int roleId : dto.roles) {
                ContentValues args = new ContentValues();
                args.put("role_id", roleId);
                database.insert("user_roles", null, args);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns false both when no row matches and when the query throws; e.g. with roles [4, 6]
     * stored it gives true for 6 and false for 5.
     */
    public boolean hasRole(int roleId) {
        boolean hasRole = false;
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("user_roles",
                    allColumns, "role_id" + " = " + roleId, null,
                    null, null, null);
            hasRole = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("inspect", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.close();
        }
        return hasRole;
    }

    public boolean hasTechnicianRole() {
        return hasRole(TECHNICIAN_ROLE_ID);
    }

    public boolean hasResponsibleRole() {
        return hasRole(RESPONSIBLE_ROLE_ID);
    }

    public boolean hasManagerRole() {
        return hasRole(MANAGER_ROLE_ID);
    }

    public boolean hasWorkerRole() {
        return hasRole(WORKER_ROLE_ID);
    }

    /**
     * Evaluates left to right and stops at the first true, so a worker costs one query and a user
     * with none of the three roles costs three; a user holding only role 4 gets false.
     */
    public boolean canViewTasksModule() {
        // Technician should NOT see the tasks module
        return hasWorkerRole() || hasManagerRole() || hasResponsibleRole();
    }

    /**
     * True if role 6 or role 5 is present; roles 4 and 7 on their own do not grant it.
     */
    public boolean canCreateWorkOrders() {
        // Only Manager and Responsible can create work orders
        return hasManagerRole() || hasResponsibleRole();
    }
}
