/*
 * Holds one date's height/weight values from the record table as a fixed value. Getters exist only
 * for ishw and hw.
 */
package com.dramevik.baobei.dao;

/**
 * The height/weight part of one date's row in recordBean: (id, ishw, date, hw).
 */
public class HwDao {
	private int    id;
	private int    ishw;
	private String date;
	private String hw;
	public HwDao(int id, int ishw, String date, String hw) {
		super();
		this.id = id;
		this.ishw = ishw;
		this.date = date;
		this.hw = hw;
	}
	public int getIshw() {
		return ishw;
	}
	public String getHw() {
		return hw;
	}
}
