/*
 * A fixed game entry that can travel in an Intent. id is written to and read back from the Parcel,
 * but it has no getter.
 */
package com.dramevik.baobei.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One early-education game. Parcelable, so Earlyedu1Fragment passes it as the "pg" extra.
 */
public class PCGameDao implements Parcelable {
	private String id;
	private String title;
	private String litpic;
	private String body;
	public PCGameDao(String id, String title, String litpic, String body) {
		super();
		this.id = id;
		this.title = title;
		this.litpic = litpic;
		this.body = body;
	}
	public String getTitle() {
		return title;
	}
	public String getLitpic() {
		return litpic;
	}
	public String getBody() {
		return body;
	}
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(litpic);
		dest.writeString(body);
	}
	public static final Parcelable.Creator<PCGameDao> CREATOR = new Parcelable.Creator<PCGameDao>() {
		@Override
		public PCGameDao createFromParcel(Parcel in) {
			// The four reads follow the order writeToParcel used. A mismatch would shift each
			// string into the wrong field, for example title into id.
			return new PCGameDao(in.readString(), in.readString(), in.readString(),
					in.readString());
		}
		@Override
		public PCGameDao[] newArray(int size) {
			return new PCGameDao[size];
		}
	};
}
