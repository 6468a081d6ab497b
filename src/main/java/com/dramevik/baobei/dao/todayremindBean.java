/*
 * Keeps reminders in the todayremindinfo table, one row per reminder with date, time and text
 * strings and an auto-incremented id. Each method opens DBHelper, runs one query, insert or
 * delete, then calls closeclose. Rows are only ever inserted, or deleted by id or all at once;
 * there is no update. Because ids only grow, findLastId returns the id of the row most recently
 * inserted by saveToasyRmind.
 */
package com.dramevik.baobei.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class todayremindBean {
	//表名称
	public static final String TABLE_NAME = "todayremindinfo";
	//字段
	public static final String ID = "_id";
	public static final String DATE = "date";
	public static final String TIME = "time";
	public static final String TEXT = "text";
	
	private static todayremindBean instance;
	
	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static final todayremindBean getInstance(){
		if(instance==null){
			instance=new todayremindBean();
		}
		return instance;
	}
	
	/**生成创建表结构的sql语句
	 * @return
	 */
	public static final String sqlcreateTable(){
		final StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("create table if not exists ").append(TABLE_NAME).append("(");
		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so a new row always gets a
		// larger id than any earlier one.
		stringbuffer.append(ID).append(" INTEGER  primary key AUTOINCREMENT,");
		stringbuffer.append(DATE).append(" text,");
		stringbuffer.append(TIME).append(" text,");
		stringbuffer.append(TEXT).append(" text");
		stringbuffer.append(")");
		return stringbuffer.toString();
	}
	
	/**
	 * 生成删除表数据的SQL语句
	 * @return stringbuffer.toString()
	 */
	public static final String sqldropTable(){
		final StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("drop table if exists ").append(TABLE_NAME);
		return stringbuffer.toString();
	}
	
	/**查找所有记录后返回最后一个id
	 * @param dbHelper
	 * @return
	 */
	public final int findLastId(DBHelper dbHelper){
		dbHelper.open();
		// Returned as -1 when the table is empty; otherwise rows are read in ascending id order,
		// so the last one read has the largest id.
		int last_id=-1;
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID}, null, null, null, null, ID+" asc");
		while (cu.moveToNext()) {
			int _iid = cu.getInt(cu.getColumnIndex(ID));
			last_id=_iid;
		}
		cu.close();
		dbHelper.closeclose();
		return last_id;
	}
	
	/**搜索选定id的今日提醒内容
	 * @param dbHelper
	 * @param iit_id
	 * @return
	 */
	public final String findText(DBHelper dbHelper,int iit_id){
		// Stays "" when no row has the given id.
		String remindtext="";
		
		dbHelper.open();
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,TEXT}, ID+"="+iit_id, null, null, null, ID+" asc");
		while (cu.moveToNext()) {
			remindtext = cu.getString(cu.getColumnIndex(TEXT));
		}
		cu.close();
		dbHelper.closeclose();
		return remindtext;
	}
	
	/**查找所有今日提醒记录
	 * @param dbHelper
	 * @return
	 */
	public final List<TodayRemindDao> findAllDiary(DBHelper dbHelper){
		List<TodayRemindDao> alltodayrelist=new ArrayList<TodayRemindDao>();
		TodayRemindDao tdrd=null;

		dbHelper.open();
		// Ordered by id, which is insertion order.
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,TIME,TEXT}, null, null, null, null, ID+" asc");
		while (cu.moveToNext()) {
			int _id = cu.getInt(cu.getColumnIndex(ID));
			String _date = cu.getString(cu.getColumnIndex(DATE));
			String _time = cu.getString(cu.getColumnIndex(TIME));
			String _text = cu.getString(cu.getColumnIndex(TEXT));
			tdrd=new TodayRemindDao(_id, _date, _time,_text);
			alltodayrelist.add(tdrd);
		}
		cu.close();
		dbHelper.closeclose();
		return alltodayrelist;
	}
	
	/**保存今日提醒
	 * @param dbHelper
	 * @param today_remind_date
	 * @param time_dayremindhour
	 * @param time_dayremindc
	 * @return
	 */
	public final boolean saveToasyRmind(DBHelper dbHelper,String today_remind_date,String time_dayremindhour,String time_dayremindc){
		dbHelper.open();
		ContentValues contentsValues=new ContentValues();
		contentsValues.put(DATE, today_remind_date);
		contentsValues.put(TIME, time_dayremindhour);
		contentsValues.put(TEXT, time_dayremindc);
		// The method returns true whatever insert does.
		dbHelper.insert(TABLE_NAME,contentsValues);
		dbHelper.closeclose();
		return true;
	}

	/**清空今日提醒所有记录
	 * @param dbHelper
	 */
	public final void removeAll(DBHelper dbHelper){
		dbHelper.open();
		// Removes every row but keeps the table, so saveToasyRmind still works afterwards.
		String sqlDel = "delete from "+TABLE_NAME;
		dbHelper.execSQL(sqlDel);
		dbHelper.closeclose();
	}

	/**删除选定id的今日提醒
	 * @param dbHelper
	 * @param iit_id
	 * @return
	 */
	public final boolean removeOneToadyRemind(DBHelper dbHelper,int iit_id){
		boolean psd=false;
		dbHelper.open();
		// The result is passed through directly from DBHelper.delete.
		psd=dbHelper.delete(TABLE_NAME, ID+"="+iit_id,null);
		dbHelper.closeclose();
		return psd;
	}
}
