/*
 * Opens the asset-backed "pregnancy" SQLite database and holds a single writable connection that
 * the execSQL, insert and rawQuery methods all use. The connection opens in the constructor and
 * stays open until close is called. Callers must not use the SQL methods after that.
 */
package com.lorretix.apps.parenting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbAdapter extends SQLiteAssetHelper {

    /**
     * Public so that other code can refer to the database by the same name.
     */
    public static final String DATABASE_NAME = "pregnancy";

    /**
     * SQLiteAssetHelper checks the installed copy against this version.
     */
    private static final int DBVERSION = 2;

    private SQLiteDatabase _db = null;

    public DbAdapter(Context context) {
        super(context, DATABASE_NAME, null, DBVERSION);
        _db = super.getWritableDatabase();
    }

    public void execSQL(String sql) {
        _db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        _db.execSQL(sql, bindArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return _db.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return _db.rawQuery(sql, selectionArgs);
    }

    public void close() {
        // Guarding on null and isOpen lets close be called more than once.
        if (_db != null && _db.isOpen()) {
            _db.close();
        }
    }

    /**
     * Gives callers the same connection, for operations not wrapped here.
     */
    public SQLiteDatabase getDatabase() {
        return _db;
    }
}
