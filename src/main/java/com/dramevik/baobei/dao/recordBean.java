/*
 * Reads and writes the recordinfo table through DBHelper, where each row is keyed by a date string
 * and holds a diary (text and a path list) plus an HW text, with ISDIARY and ISHW flagging which
 * of the two is filled. Each method opens the helper, runs one query or change, closes the cursor
 * and then calls closeclose, so callers hand over a DBHelper without opening it. The save methods
 * first look the date up, then update every row with that date or insert a new one with INTDATE
 * derived from the date. removeOneDate clears only the diary half when the first row has HW set.
 * findAllDiaryList also writes DiaryReadActivity.point while it builds its list.
 */
package com.dramevik.baobei.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dramevik.baobei.DiaryReadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores one row per date that holds both that day's diary and its height and weight; ISDIARY and
 * ISHW mark which parts are set. The save methods update an existing row for the date rather
 * than adding a second one.
 */
public class recordBean {
	//表名称
	public static final String TABLE_NAME = "recordinfo";
	//字段
	public static final String ID = "_id";
	public static final String DATE = "date";
	/**
	 * Integer form of DATE made by dropping every "-", e.g. "12-34-56" becomes 123456;
	 * findAllDiaryList sorts on this column, so ordering is numeric rather than textual.
	 */
	public static final String INTDATE = "intdate";
	/**
	 * Flag columns: 1 means that part of the row is set; the readers treat any other value as
	 * unset.
	 */
	public static final String ISHW = "ishw";
	public static final String ISDIARY = "isdiary";
	public static final String HW = "hw";
	public static final String DIATEXT = "diatext";
	public static final String DIAPATH = "diapath";
	
	private static recordBean instance;
	
	/**
	 * Created on the first call; every later call returns that same object.
	 */
	public static final recordBean getInstance(){
		if(instance==null){
			instance=new recordBean();
		}
		return instance;
	}
	
	/**生成创建表结构的sql语句
	 * @return
	 */
	public static final String sqlcreateTable(){
		final StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("create table if not exists ").append(TABLE_NAME).append("(");
		// DATE has no unique constraint, so one row per date holds only because the save methods
		// update an existing row instead of inserting.
		stringbuffer.append(ID).append(" INTEGER  primary key AUTOINCREMENT,");
		stringbuffer.append(DATE).append(" text,");
		stringbuffer.append(INTDATE).append(" integer,");
		stringbuffer.append(ISHW).append(" int,");
		stringbuffer.append(ISDIARY).append(" int,");
		stringbuffer.append(HW).append(" text,");
		stringbuffer.append(DIATEXT).append(" text,");
		stringbuffer.append(DIAPATH).append(" text");
		stringbuffer.append(")");
		return stringbuffer.toString();
	}
	
	/**生成删除表数据的SQL语句
	 * @return
	 */
	public static final String sqldropTable(){
		final StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("drop table if exists ").append(TABLE_NAME);
		return stringbuffer.toString();
	}
	
	/**查找选定date的日记
	 * @param dbHelper
	 * @param date
	 * @return
	 */
	public final DiaryDao findOneDayDiary(DBHelper dbHelper,String date){
		DiaryDao diadao=null;
		
		dbHelper.open();
		// The date is placed inside double quotes in the selection; rows come back in id order.
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISDIARY,DIATEXT,DIAPATH},DATE+"=\""+date+"\"", null, null, null, ID+" asc");
		while (cu.moveToNext()) {
			int _id = cu.getInt(cu.getColumnIndex(ID));
			String _date = cu.getString(cu.getColumnIndex(DATE));
			int _isdiary = cu.getInt(cu.getColumnIndex(ISDIARY));
			String _diatext = cu.getString(cu.getColumnIndex(DIATEXT));
			String _diapath = cu.getString(cu.getColumnIndex(DIAPATH));
			// The loop ends at the first row whose ISDIARY is not 1, so the result is the last
			// diary row read before that. With flags [1,1] the second row is returned; with [0,1],
			// or no row at all, it returns null.
			if (_isdiary!=1){
				break;
			}
			diadao=new DiaryDao(_id,_isdiary,_date,_diatext, _diapath);
		}
		cu.close();
		dbHelper.closeclose();
		return diadao;
	}
	
	/**根据选定的date，查找日记和作业，无则null
	 * @param dbHelper
	 * @param date
	 * @return
	 */
	public final DiaryAllOnedayDao findOneDayAllDiary(DBHelper dbHelper,String date){
		DiaryAllOnedayDao diadao=null;
		
		dbHelper.open();
		// Only the first row by id is used, because the loop breaks after one pass; with no row
		// for the date the result stays null.
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISDIARY,ISHW,DIATEXT,DIAPATH,HW},DATE+"=\""+date+"\"", null, null, null, ID+" asc");
		while (cu.moveToNext()){
			int _id = cu.getInt(cu.getColumnIndex(ID));
			String _date = cu.getString(cu.getColumnIndex(DATE));
			int _isdiary = cu.getInt(cu.getColumnIndex(ISDIARY));
			int _ishw = cu.getInt(cu.getColumnIndex(ISHW));
			String _diatext = cu.getString(cu.getColumnIndex(DIATEXT));
			String _diapath = cu.getString(cu.getColumnIndex(DIAPATH));
			String _hw = cu.getString(cu.getColumnIndex(HW));
			diadao=new DiaryAllOnedayDao(_id,_date,_isdiary,_ishw,_hw,_diatext, _diapath);
			break;
		}
		cu.close();
		dbHelper.closeclose();
		return diadao;
	}
	
	/**查找所有日记的dao和作业的dao
	 * @param dbHelper
	 * @return
	 */
	public final Map<String , DiaryAllDao> findAllDiary(DBHelper dbHelper){
		Map<String , DiaryAllDao> mapdiaall=new HashMap<String , DiaryAllDao>();
		DiaryAllDao diadao=null;
		
		dbHelper.open();
		// Every row is read in id order; if two rows share a date, put overwrites the entry, so
		// the later id wins.
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISDIARY,ISHW}, null, null, null, null, ID+" asc");
		while (cu.moveToNext()) {
			int _id = cu.getInt(cu.getColumnIndex(ID));
			String _date = cu.getString(cu.getColumnIndex(DATE));
			int _isdiary = cu.getInt(cu.getColumnIndex(ISDIARY));
			int _ishw = cu.getInt(cu.getColumnIndex(ISHW));
			diadao=new DiaryAllDao(_id,_date,_isdiary,_ishw);
			mapdiaall.put(_date, diadao);
		}
		cu.close();
		dbHelper.closeclose();
		return mapdiaall;
	}
	
	/**读取所有日记列表
	 * @param dbHelper
	 * @param dia_date
	 * @return
	 */
	public final List<DiaryDao> findAllDiaryList(DBHelper dbHelper,String dia_date){
		
		List<DiaryDao> lstdiall=new ArrayList<DiaryDao>();
		DiaryDao diadao=null;
		dbHelper.open();
		// Sorted by INTDATE, not id, so the list runs in date order.
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISDIARY,DIATEXT,DIAPATH,INTDATE}, null, null, null, null, INTDATE+" asc");
		int j=0;
		while (cu.moveToNext()) {
			int _id = cu.getInt(cu.getColumnIndex(ID));
			String _date = cu.getString(cu.getColumnIndex(DATE));
			int _isdiary = cu.getInt(cu.getColumnIndex(ISDIARY));
			String _diatext = cu.getString(cu.getColumnIndex(DIATEXT));
			String _diapath = cu.getString(cu.getColumnIndex(DIAPATH));
			// j counts only diary rows, so point becomes the index of dia_date inside the returned
			// list. With flags 1,0,1 and the third row matching, point is 1. With no match, point
			// keeps whatever value it had before.
			if (_isdiary==1){
				if (_date.equals(dia_date)){
					DiaryReadActivity.point=j;
				};
				j++;
				diadao=new DiaryDao(_id,_isdiary,_date,_diatext, _diapath);
				lstdiall.add(diadao);
			}
		}
		cu.close();
		dbHelper.closeclose();
		return lstdiall;
	}
	
	/**读取选定的date，查找作业dao
	 * @param dbHelper
	 * @param date
	 * @return
	 */
	public final HwDao findOneDayHw(DBHelper dbHelper,String date){
		HwDao hwdaodao=null;
		
		dbHelper.open();
		Cursor cu = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISHW,HW}, DATE+"=\""+date+"\"", null, null, null, ID+" asc");
		// Only the first row is looked at; it yields null when there is no row or when that row's
		// ISHW is not 1.
		if (cu.moveToNext()) {
			int _id = cu.getInt(cu.getColumnIndex(ID));
			String _date = cu.getString(cu.getColumnIndex(DATE));
			int _ishw = cu.getInt(cu.getColumnIndex(ISHW));
			String _hw = cu.getString(cu.getColumnIndex(HW));
			if (_ishw==1){
				hwdaodao=new HwDao(_id,_ishw,_date,_hw);
			}
		}
		cu.close();
		dbHelper.closeclose();
		return hwdaodao;
	}
	
	/**保存作业
	 * @param dbHelper
	 * @param st_date
	 * @param st_text
	 * @return
	 */
	public final boolean saveHw(DBHelper dbHelper,String st_date,String st_text){
		dbHelper.open();
		HwDao hwdaodao=null;
		Cursor cursor = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISHW}, DATE+"=\""+st_date+"\"", null, null,null, ID+" asc");
		// The cursor only shows whether any row exists for the date; the HwDao built here just
		// marks that.
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex(ID));
			String _date = cursor.getString(cursor.getColumnIndex(DATE));
			int _ishw = cursor.getInt(cursor.getColumnIndex(ISHW));
			hwdaodao=new HwDao(_id,_ishw,_date,"");
		}
		cursor.close();
		if (hwdaodao!=null){
			ContentValues contentsValues=new ContentValues();
			contentsValues.put(ISHW, 1);
			contentsValues.put(HW, st_text);
			// Update path: every row with this date gets the new HW text, while the diary columns
			// and INTDATE stay as they were.
			dbHelper.update(TABLE_NAME, contentsValues,DATE+"=\""+st_date+"\"", null);
		}else{
			ContentValues contentsValues=new ContentValues();
			contentsValues.put(ISHW, 1);
			contentsValues.put(HW, st_text);
			contentsValues.put(DATE, st_date);
			// Insert path only: parseInt throws NumberFormatException if the date without dashes
			// is not a plain integer; ISDIARY and the diary columns are left unset.
			contentsValues.put(INTDATE,Integer.parseInt(st_date.replace("-", "")));
			dbHelper.insert(TABLE_NAME,contentsValues);
		}
		dbHelper.closeclose();
		return true;
	}
	
	/**
	 * 保存日记
	 * @param dbHelper
	 * @param dia_date
	 * @param dia_ctext
	 * @param dia_pathlist
	 * @return
	 */
	public final boolean saveDiaryRecord(DBHelper dbHelper,String dia_date,String dia_ctext, String dia_pathlist){

		dbHelper.open();
		DiaryDao diadao=null;
		// Same lookup as saveHw: only the presence of a row for dia_date decides between update
		// and insert.
		Cursor cursor = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISDIARY}, DATE+"=\""+dia_date+"\"", null, null,null, ID+" asc");
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex(ID));
			String _date = cursor.getString(cursor.getColumnIndex(DATE));
			int _isdiary = cursor.getInt(cursor.getColumnIndex(ISDIARY));
			diadao=new DiaryDao(_id,_isdiary,_date,"","");
		}
		cursor.close();
		// Like saveHw, this keeps any height and weight already stored for the date.
		if (diadao!=null){
			ContentValues contentsValues=new ContentValues();
			contentsValues.put(ISDIARY, 1);
			contentsValues.put(DIATEXT, dia_ctext);
			contentsValues.put(DIAPATH, dia_pathlist);
			dbHelper.update(TABLE_NAME, contentsValues,DATE+"=\""+dia_date+"\"", null);
		}else{
			ContentValues contentsValues=new ContentValues();
			contentsValues.put(ISDIARY, 1);
			contentsValues.put(DIATEXT, dia_ctext);
			contentsValues.put(DATE, dia_date);
			// INTDATE is computed only when the row is new, exactly as in saveHw.
			contentsValues.put(INTDATE,Integer.parseInt(dia_date.replace("-", "")));
			contentsValues.put(DIAPATH, dia_pathlist);
			dbHelper.insert(TABLE_NAME,contentsValues);
		}
		
		dbHelper.closeclose();
		return true;
	}
	
	/**清除数据表
	 * @param dbHelper
	 */
	public final void removeAll(DBHelper dbHelper){
		dbHelper.open();
		// Removes every row but keeps the table, unlike the statement from sqldropTable.
		String sqlDel = "delete from "+TABLE_NAME;
		dbHelper.execSQL(sqlDel);
		dbHelper.closeclose();
	}
	
	/**删除选定日期
	 * @param dbHelper
	 * @param date
	 * @return
	 */
	public final boolean removeOneDate(DBHelper dbHelper,String date){
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLE_NAME,new String[]{ID,DATE,ISHW}, DATE+"=\""+date+"\"", null, null,null, ID+" asc");
		// Stays 0 when no row matches, which leads to the delete branch, and that branch then
		// removes nothing.
		int _ishw = 0;
		if (cursor.moveToNext()) {
			_ishw = cursor.getInt(cursor.getColumnIndex(ISHW));
		}
		cursor.close();
		// If the date has height and weight, the row is kept and only the diary part is cleared.
		// Otherwise the whole row is deleted. Only the first row's ISHW decides this.
		if(_ishw==1){
			ContentValues contentsValues=new ContentValues();
			// Setting ISDIARY to 0 makes findOneDayDiary and findAllDiaryList skip this date,
			// while the HW columns are left untouched.
			contentsValues.put(ISDIARY, 0);
			contentsValues.put(DIATEXT, "");
			contentsValues.put(DIAPATH, "");
			dbHelper.update(TABLE_NAME, contentsValues,DATE+"=\""+date+"\"", null);
		}else{
			dbHelper.delete(TABLE_NAME, DATE+"=\""+date+"\"", null);
		}
		dbHelper.closeclose();
		return true;
	}
}
