/*
 * Carries one day's full record: the id, date, isdiary and ishw values of the summary holder, plus
 * the hw, diatext and diapath strings, all exposed through unvalidated getters and setters.
 */
package com.dramevik.baobei.dao;

public class DiaryAllOnedayDao {
	private int    id;
	private int    isdiary;
	private int    ishw;
	private String date;
	private String diatext;
	private String diapath;
	private String hw;
	/**
	 * After id, date, isdiary and ishw, the strings come in the order hw, diatext, diapath, which
	 * is not their field order; swapping any of the three still compiles without error.
	 */
	public DiaryAllOnedayDao(int id, String date, int isdiary, int ishw,
			String hw, String diatext, String diapath) {
		super();
		this.id = id;
		this.isdiary = isdiary;
		this.ishw = ishw;
		this.date = date;
		this.diatext = diatext;
		this.diapath = diapath;
		this.hw = hw;
	}
	public String getHw() {
		return hw;
	}
	public void setHw(String hw) {
		this.hw = hw;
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
	public int getIshw() {
		return ishw;
	}
	public void setIshw(int ishw) {
		this.ishw = ishw;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
