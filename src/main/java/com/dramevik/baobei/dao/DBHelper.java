/*
 * Keeps one SQLite connection for the app's local data behind a single helper. The platform calls
 * onCreate the first time the file is made, and onUpgrade when DB_VERSION is higher than the
 * version stored in the file. Every data method calls open() first, so db is opened again after
 * closeclose() without any extra step. A Cursor from findList still depends on that connection, so
 * callers must finish reading it before closing.
 */
package com.dramevik.baobei.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. The beans (recordBean, todayremindBean, devrecBean, mediaBean,
 * collectionBean) call open(), then one or more of findList/insert/update/delete/execSQL, then
 * closeclose(). onCreate makes each bean's table from the bean's own sqlcreateTable(); the beans'
 * sqldropTable() gives the statement that drops it, which nothing runs yet.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME    = "baobei.db";
	/**
	 * Raising this number makes the platform call onUpgrade the next time an existing file is
	 * opened.
	 */
	public static final int    DB_VERSION = 1;

	/**
	 * The connection returned by getWritableDatabase. It is null after closeclose(), which tells
	 * open() to fetch a new one.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(recordBean.sqlcreateTable());
		db.execSQL(todayremindBean.sqlcreateTable());
		db.execSQL(devrecBean.sqlcreateTable());
		db.execSQL(mediaBean.sqlcreateTable());
		db.execSQL(collectionBean.sqlcreateTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every create statement says "if not exists", so running them again only adds what is missing.
		onCreate(db);
	}

	/** Opens the database for reading and writing; the other calls open it too when it is not open. */
	public void open() {
		// isOpen also catches a connection that was closed by the helper's own close() while db
		// still pointed at it.
		if (db == null || !db.isOpen())
			db = getWritableDatabase();
	}

	/** Closes the database opened by open(); calling it again does nothing. */
	public void closeclose() {
		if (db != null) {
			close();
			db = null;
		}
	}

	/** The rows of a query; the caller closes the cursor before closeclose(). */
	public Cursor findList(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		open();
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** The new row's id, or -1 when the row could not be inserted. */
	public long insert(String table, ContentValues values) {
		open();
		return db.insert(table, null, values);
	}

	/** True when at least one row was changed. */
	public boolean update(String table, ContentValues values, String where, String[] whereArgs) {
		open();
		return db.update(table, values, where, whereArgs) > 0;
	}

	/** True when at least one row was deleted. */
	public boolean delete(String table, String where, String[] whereArgs) {
		open();
		return db.delete(table, where, whereArgs) > 0;
	}

	public void execSQL(String sql) {
		open();
		db.execSQL(sql);
	}
}
