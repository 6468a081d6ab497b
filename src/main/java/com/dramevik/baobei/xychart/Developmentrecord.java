/*
 * Holds one growth record with an id, height and weight, the matching standard values, birthday,
 * xZhou and sex. Every value except the id is a String, and the constructor takes all eight values
 * in field order. The getters and setters only read and replace fields, with no checks or
 * conversion, so any parsing or validation of the numeric strings has to happen in the code that
 * builds or reads these records.
 */
package com.dramevik.baobei.xychart;

public class Developmentrecord {
	private int id;
	/**
	 * Height and weight are kept as raw strings, so the class does not check or convert any
	 * numeric format.
	 */
	private String high;
	private String wight;
	private String high_standard;//身高标准
	private String wight_standard;//体重标准
	private String birthday;
	private String xZhou;
	private String sex;
	
	
	public Developmentrecord(int id, String high, String wight,
			String high_standard, String wight_standard,String birthday,
			String xZhou, String sex) {
		super();
		this.id = id;
		this.high = high;
		this.wight = wight;
		this.high_standard = high_standard;
		this.wight_standard = wight_standard;
		this.birthday = birthday;
		this.xZhou = xZhou;
		this.sex = sex;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getxZhou() {
		return xZhou;
	}
	public void setxZhou(String xZhou) {
		this.xZhou = xZhou;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getHigh() {
		return high;
	}
	public void setHigh(String high) {
		this.high = high;
	}
	public String getWight() {
		return wight;
	}
	public void setWight(String wight) {
		this.wight = wight;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getHigh_standard() {
		return high_standard;
	}
	public void setHigh_standard(String high_standard) {
		this.high_standard = high_standard;
	}
	public String getWight_standard() {
		return wight_standard;
	}
	public void setWight_standard(String wight_standard) {
		this.wight_standard = wight_standard;
	}
}
