/*
 * Holds a single diary entry as an id, an isdiary int flag, a date string and the diatext and
 * diapath strings, with plain getters and setters and no validation.
 */
package com.dramevik.baobei.dao;

public class DiaryDao {
	private int    id;
	private int    isdiary;
	private String date;
	private String diatext;
	private String diapath;
	/**
	 * Unlike the other holders, isdiary comes before date here, so the order is (id, isdiary,
	 * date, diatext, diapath).
	 */
	public DiaryDao(int id, int isdiary, String date, String diatext, 
			String diapath) {
		super();
		this.id = id;
		this.isdiary = isdiary;
		this.date = date;
		this.diatext = diatext;
		this.diapath = diapath;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsdiary() {
		return isdiary;
	}
	public void setIsdiary(int isdiary) {
		this.isdiary = isdiary;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDiatext() {
		return diatext;
	}
	public void setDiatext(String diatext) {
		this.diatext = diatext;
	}
	public String getDiapath() {
		return diapath;
	}
	public void setDiapath(String diapath) {
		this.diapath = diapath;
	}
}
