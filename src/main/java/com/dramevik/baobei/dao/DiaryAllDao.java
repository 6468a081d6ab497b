/*
 * Holds one date's summary as an id plus two int flags, isdiary and ishw, exposed through plain
 * getters and setters with no checks.
 */
package com.dramevik.baobei.dao;

public class DiaryAllDao {
	private int    id;
	private int    isdiary;
	private int    ishw;
	private String date;
	/**
	 * The parameter order differs from the field order: date comes second, before the two flags,
	 * so callers pass (id, date, isdiary, ishw).
	 */
	public DiaryAllDao(int id, String date, int isdiary, int ishw) {
		super();
		this.id = id;
		this.isdiary = isdiary;
		this.ishw  = ishw;
		this.date = date;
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
