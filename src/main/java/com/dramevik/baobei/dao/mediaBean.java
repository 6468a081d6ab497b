/*
 * Records media in the mediainfo table, one row per item with name, time, path and img and an
 * autoincremented _id. Single lookups return a MediaDBDao and the full list returns MediaListDao
 * objects, while isDownMedia reports with 0 or 1 whether a name is stored. Each instance method
 * opens the supplied DBHelper, runs one query, insert or delete, and calls closeclose before
 * returning. The static helpers supply the create and drop SQL.
 */
package com.dramevik.baobei.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class mediaBean {
	public final static String TABLE_NAME = "mediainfo";
	public final static String ID         = "_id";
	public final static String NAME       = "name";
	public final static String TIME       = "time";
	public final static String PATH       = "path";
	public final static String IMG        = "img";

	private static mediaBean instance;

	public final static mediaBean getInstance() {
		if (instance == null)
			instance = new mediaBean();
		return instance;
	}

	public final static String sqlcreateTable() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ").append(TABLE_NAME).append("(");
		buffer.append(ID)					.append(" INTEGER  primary key AUTOINCREMENT,");
		buffer.append(NAME)					.append(" text,");
		buffer.append(TIME)					.append(" text,");
		buffer.append(PATH)					.append(" text,");
		buffer.append(IMG)					.append(" text").append(")");
		return buffer.toString();
	}

	public final static String sqldropTable() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("drop table if exists ").append(TABLE_NAME);
		return buffer.toString();
	}

	/**
	 * Returns null when no row has the name. If several rows match, they arrive in ascending _id
	 * order and each one overwrites mediadao, so the row with the highest _id wins. MediaDBDao
	 * takes path before time.
	 */
	public final MediaDBDao findOneMedia(DBHelper db, String name) {
		MediaDBDao mediadao = null;
		db.open();
		Cursor cursor = db.findList(TABLE_NAME,
				new String[] { ID, NAME, TIME, PATH, IMG}, 
				NAME + "=?", new String[] { String.valueOf(name) }, null, null, ID + " asc");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(ID));
			String s_name = cursor.getString(cursor.getColumnIndex(NAME));
			String s_time = cursor.getString(cursor.getColumnIndex(TIME));
			String s_path = cursor.getString(cursor.getColumnIndex(PATH));
			String s_img = cursor.getString(cursor.getColumnIndex(IMG));
			mediadao = new MediaDBDao(id, s_name, s_path, s_time, s_img);
		}
		cursor.close();
		db.closeclose();
		return mediadao;
	}

	/**
	 * Lists every stored row in _id order. Each MediaListDao gets the id as a string, then name,
	 * img, path and time, and a fixed last argument of 1.
	 */
	public final ArrayList<MediaListDao> findOneMediaList(DBHelper db) {
		ArrayList<MediaListDao> medialistdao = new ArrayList<MediaListDao>();
		db.open();
		Cursor cursor = db.findList(TABLE_NAME, 
				new String[] { ID, NAME, TIME, PATH, IMG }, 
				null, null, null, null, ID + " asc");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(ID));
			String s_name = cursor.getString(cursor.getColumnIndex(NAME));
			String s_time = cursor.getString(cursor.getColumnIndex(TIME));
			String s_path = cursor.getString(cursor.getColumnIndex(PATH));
			String s_img = cursor.getString(cursor.getColumnIndex(IMG));
			MediaListDao dao = new MediaListDao(id + "", s_name, s_img, 
							s_path, s_time, 1);
			medialistdao.add(dao);
		}
		cursor.close();
		db.closeclose();
		return medialistdao;
	}

	/**
	 * Only checks whether the first moveToNext succeeds: it returns 1 if at least one row has the
	 * name and 0 otherwise. A null name is searched as the text "null", because
	 * String.valueOf(Object) is the overload used.
	 */
	public final int isDownMedia(DBHelper db, String name) {
		int istrue = 0;
		db.open();
		Cursor cursor = db.findList(TABLE_NAME, 
				new String[] { ID, NAME }, 
				NAME + "=?", new String[] { String.valueOf(name) }, null, null, ID + " asc");
		if (cursor.moveToNext()) {
			istrue = 1;
		}
		cursor.close();
		db.closeclose();
		return istrue;
	}

	/**
	 * Does not look for an existing row with the same name, so calling this twice stores two rows,
	 * and findOneMedia then returns the later one.
	 */
	public final boolean savePath(DBHelper db, String name, 
			String path,String time, String img) {
		db.open();
		ContentValues values = new ContentValues();
		values.put(PATH, path);
		values.put(NAME, name);
		values.put(TIME, time);
		values.put(IMG, img);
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
	 * keyId is concatenated into the where clause, so "12" yields _id=12. The returned flag is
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
