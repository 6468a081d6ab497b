/*
 * A fixed copy of one reminder row. All four columns are set once by the constructor and read back
 * unchanged, with date and time kept as the stored strings.
 */
package com.dramevik.baobei.dao;

/**
 * One reminder row of todayremindBean: (id, date, time, text).
 */
public class TodayRemindDao {
	private int    id;
	private String date;
	private String time;
	private String text;
	public TodayRemindDao(int id, String date, String time, String text) {
		super();
		this.id = id;
		this.date = date;
		this.time = time;
		this.text = text;
	}
	public int getId() {
		return id;
	}
	public String getDate() {
		return date;
	}
	public String getTime() {
		return time;
	}
	public String getText() {
		return text;
	}
}
