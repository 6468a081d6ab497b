/*
 * Persists growth records in the devrecdb table and converts them to and from Developmentrecord.
 * Each record holds high, weight, highsta, weightsta, data, xzhou and sex. Unlike the other tables
 * here, the int id column is not autoincremented, so callers supply the id. findlastCount gives
 * the largest stored id, from which a new one can be chosen. Every instance method opens the
 * DBHelper, does its work and calls closeclose before returning, and the static helpers give the
 * create and drop SQL.
 */
package com.dramevik.baobei.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dramevik.baobei.xychart.Developmentrecord;

import java.util.ArrayList;
import java.util.List;

public class devrecBean {
	public final static String TABLE_NAME = "devrecdb";
	public final static String ID         = "id";
	public final static String HIGH       = "high";
	public final static String HIGHSTA    = "highsta";
	public final static String WEIGHT     = "weight";
	public final static String WEIGHTSTA  = "weightsta";
	public final static String DATA       = "data";
	public final static String XZHOU      = "xzhou";
	public final static String SEX        = "sex";
	private static devrecBean instance;
	public final static devrecBean getInstance() {
		if (instance == null)
			instance = new devrecBean();
		return instance;
	}
	public final static String sqlcreateTable() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ").append(TABLE_NAME).append("(");
		// This is a plain int primary key without AUTOINCREMENT. The id from
		// Developmentrecord.getId is stored exactly as given, so a repeated id breaks the key's
		// uniqueness and that insert adds no row.
		buffer.append(ID)				.append(" int primary key ,");
		buffer.append(HIGH)				.append(" text,");
		buffer.append(WEIGHT)			.append(" text,");
		buffer.append(HIGHSTA)			.append(" text,");
		buffer.append(WEIGHTSTA)		.append(" text,");
		buffer.append(DATA)				.append(" text,");
		buffer.append(XZHOU)			.append(" text,");
		buffer.append(SEX)				.append(" text").append(")");
		return buffer.toString();
	}
	public final static String sqldropTable() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("drop table if exists ").append(TABLE_NAME);
		return buffer.toString();
	}
	/**
	 * Returns all rows sorted by id ascending, one Developmentrecord per row. Columns are looked
	 * up by name, so their order in the projection does not matter. An empty table gives an empty
	 * list.
	 */
	public final List<Developmentrecord> findList(DBHelper db) {
		db.open();
		Cursor cursor = db.findList(
						TABLE_NAME,
						new String[] { ID, HIGH, WEIGHT, HIGHSTA, WEIGHTSTA,
								DATA, XZHOU, SEX }, null, null, null, null, 
								ID + " asc");
		List<Developmentrecord> devrec = new ArrayList<Developmentrecord>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(ID));
			String high = cursor.getString(cursor.getColumnIndex(HIGH));
			String weight = cursor.getString(cursor.getColumnIndex(WEIGHT));
			String heighsta = cursor.getString(cursor.getColumnIndex(HIGHSTA));
			String weightata = cursor.getString(cursor.getColumnIndex(WEIGHTSTA));
			String data = cursor.getString(cursor.getColumnIndex(DATA));
			String xzhou = cursor.getString(cursor.getColumnIndex(XZHOU));
			String sex = cursor.getString(cursor.getColumnIndex(SEX));
			Developmentrecord dev = new Developmentrecord(id, high, weight,
					heighsta, weightata, data, xzhou, sex);
			devrec.add(dev);
		}
		cursor.close();
		db.closeclose();
		return devrec;
	}
	/**
	 * Scans every id and keeps the largest; for example, ids 3, 9 and 5 give 9. An empty table, or
	 * one whose ids are all zero or below, gives 0.
	 */
	public final int findlastCount(DBHelper db) {
		db.open();
		Cursor cursor = db.findList(TABLE_NAME, new String[] { ID }, null, null,
				null, null, null);
		int count = 0;
		while (cursor.moveToNext()) {
			if (count < cursor.getInt(cursor.getColumnIndex(ID)))
				count = cursor.getInt(cursor.getColumnIndex(ID));
		}
		cursor.close();
		db.closeclose();
		return count;
	}
	/**
	 * The high and weight values are turned into strings with + "" before storage, whatever type
	 * their getters return. The DATA column receives the birthday value.
	 */
	public final boolean savedevrec(DBHelper db, 
												Developmentrecord devrec) {
		db.open();
		ContentValues values = new ContentValues();
		values.put(ID, devrec.getId());
		final String high = devrec.getHigh() + "";
		values.put(HIGH, high);
		final String weight = devrec.getWight() + "";
		values.put(WEIGHT, weight);
		final String highsta = devrec.getHigh_standard();
		values.put(HIGHSTA, highsta);
		final String wighsta = devrec.getWight_standard();
		values.put(WEIGHTSTA, wighsta);
		final String bir = devrec.getBirthday();
		values.put(DATA, bir);
		final String x = devrec.getxZhou();
		values.put(XZHOU, x);
		final String sex = devrec.getSex();
		values.put(SEX, sex);
		// A return of -1 from the helper marks a failed insert, such as one with a repeated id.
		// closeclose runs on both branches before the boolean is returned.
		long ant = db.insert(TABLE_NAME, values);
		if (ant != -1) {
			db.closeclose();
			return true;
		} else {
			db.closeclose();
			return false;
		}
	}
	public final void removeAll(DBHelper handle) {
		handle.open();
		final String sqlDel = "delete from " + TABLE_NAME;
		handle.execSQL(sqlDel);
		handle.closeclose();
	}
	public final boolean remove(DBHelper handle, int keyId) {
		boolean flag = false;
		handle.open();
		final String where = ID + "=" + keyId;
		flag = handle.delete(TABLE_NAME, where, null);
		handle.closeclose();
		return flag;
	}
}
