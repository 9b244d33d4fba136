/*
 * Opens the "pregnancy_calendar" SQLite database that SQLiteAssetHelper supplies from the app's
 * assets, and keeps one writable connection that every SQL method here forwards to. The
 * constructor opens that connection, so the other methods work right after construction. close
 * releases the connection, and the forwarding methods need it to still be open.
 */
package com.lorretix.apps.parenting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class CalendarDbAdapter extends SQLiteAssetHelper {
    
    private static final String DATABASE_NAME = "pregnancy_calendar"; 
    
    /**
     * SQLiteAssetHelper compares this version with the installed database's version to decide
     * whether an upgrade is needed.
     */
    private static final int DBVERSION = 10;
    
    private SQLiteDatabase _db = null;
    
    public CalendarDbAdapter(Context context) {
      // A null cursor factory selects the default Cursor type.
      super(context, DATABASE_NAME, null, DBVERSION);
      _db = super.getWritableDatabase();
    }
    
    public void execSQL(String sql)
    {
    	_db.execSQL(sql);
    }
    
    public void execSQL(String sql, Object[] bindArgs)
    {
    	_db.execSQL(sql, bindArgs);
    }
    
    public long insert(String table, String nullColumnHack, ContentValues values)
    {
    	return _db.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
    	return _db.rawQuery(sql, selectionArgs);
    }
    
    public void close()
    {
    	// The isOpen check makes repeat close calls do nothing.
    	if (_db != null && _db.isOpen())
    		_db.close();
    }
    
    /**
     * The handle is shared with this adapter, so closing it also closes the adapter's connection.
     */
    public SQLiteDatabase getDatabase()
    {
    	return _db;
    }
}
