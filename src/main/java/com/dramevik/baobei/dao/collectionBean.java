/*
 * Stores collected items in the collectioninfo table, one row per item with title, litpic, desc
 * and url text and an autoincremented _id. The static helpers return the create and drop SQL for
 * schema setup. Every instance method opens the supplied DBHelper, runs one query, insert or
 * delete, then calls closeclose before returning, so callers do not open it themselves. Rows read
 * back become NursingDao objects.
 */
package com.dramevik.baobei.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class collectionBean {
	public final static String TABLE_NAME = "collectioninfo";
	public final static String ID         = "_id";
	public final static String TITLE      = "title";
	public final static String LITPIC     = "litpic";
	public final static String DESC       = "desc";
	public final static String URL        = "url";
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static collectionBean instance;
	public final static collectionBean getInstance() {
		if (instance == null)
			instance = new collectionBean();
		return instance;
	}
	public final static String sqlcreateTable() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ").append(TABLE_NAME).append("(");
		buffer.append(ID)					.append(" INTEGER  primary key AUTOINCREMENT,");
		buffer.append(TITLE)				.append(" text,");
		buffer.append(LITPIC)				.append(" text,");
		buffer.append(DESC)					.append(" text,");
		buffer.append(URL)					.append(" text").append(")");
		return buffer.toString();
	}
	public final static String sqldropTable() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("drop table if exists ").append(TABLE_NAME);
		return buffer.toString();
	}
	/**
	 * Reads every row in ascending _id order and maps each one to a NursingDao, turning the
	 * integer _id into a string. An empty table yields an empty list, never null.
	 */
	public final List<NursingDao> findAllCollection(DBHelper db) {
		List<NursingDao> mediadao = new ArrayList<NursingDao>();
		db.open();
		Cursor cursor = db.findList(TABLE_NAME, 
						new String[] { ID, TITLE, LITPIC, DESC, URL }, 
						null, null, null, null, ID + " asc");
		while (cursor.moveToNext()) {
			int idants = cursor.getInt(cursor.getColumnIndex(ID));
			String s_title = cursor.getString(cursor.getColumnIndex(TITLE));
			String s_litpic = cursor.getString(cursor.getColumnIndex(LITPIC));
			String s_desc = cursor.getString(cursor.getColumnIndex(DESC));
			String s_url = cursor.getString(cursor.getColumnIndex(URL));
			NursingDao nursingdao = new NursingDao(idants + "", s_title,
										s_litpic, s_desc, s_url);
			mediadao.add(nursingdao);
		}
		cursor.close();
		db.closeclose();
		return mediadao;
	}
	public final boolean saveCollection(DBHelper db,String title,String litpic,String desc,String url) {
		db.open();
		ContentValues values = new ContentValues();
		values.put(TITLE, title);
		values.put(LITPIC, litpic);
		values.put(DESC, desc);
		values.put(URL, url);
		db.insert(TABLE_NAME, values);
		db.closeclose();
		return true;
	}
	public final void removeAll(DBHelper handle) {
		handle.open();
		final String sqlDel = "delete from " + TABLE_NAME;
		handle.execSQL(sqlDel);
		handle.closeclose();
	}
	/**
	 * The where clause is built by concatenating keyId, so "7" gives _id=7. The returned flag is
	 * whatever DBHelper.delete reports.
	 */
	public final boolean removeOneDate(DBHelper handle,
			String keyId) {
		boolean flag = false;
		handle.open();
		final String where = ID + "=" + keyId;
		flag = handle.delete(TABLE_NAME, where, null);
		handle.closeclose();
		return flag;
	}
}
