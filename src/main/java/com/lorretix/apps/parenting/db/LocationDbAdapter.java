/*
 * Opens the asset-backed "location" SQLite database once, in the constructor, and routes all
 * statements, inserts and raw queries through that one writable connection. Queries return live
 * Cursors over this connection, so callers should finish with them before calling close.
 */
package com.lorretix.apps.parenting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class LocationDbAdapter extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "location"; 

    /**
     * Version 1 is the first schema version known to SQLiteAssetHelper.
     */
    private static final int DBVERSION = 1;

    private SQLiteDatabase _db = null;

    public LocationDbAdapter(Context context) {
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

    /**
     * selectionArgs fill the ? placeholders in sql, in order.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return _db.rawQuery(sql, selectionArgs);
    }

    public void close() {
        if (_db != null && _db.isOpen()) {
            _db.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return _db;
    }
}
