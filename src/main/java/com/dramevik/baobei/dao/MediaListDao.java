/*
 * Carries one song entry between screens by writing its six fields into a Parcel and rebuilding it
 * through CREATOR. A Parcel's fields have no names, so writeToParcel and createFromParcel must
 * keep the same order. Swapping two strings in one of them would silently exchange those values.
 */
package com.dramevik.baobei.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of a list. body is the audio url (or, for a downloaded song from mediaBean, the local
 * path); isdownload is 1 when the song is stored locally, else 0. Parcelable, so the list reaches
 * MediaActivity as the "list" extra.
 */
public class MediaListDao implements Parcelable {
	private String id;
	private String title;
	private String litpic;
	private String body;
	private String time;
	private int    isdownload;
	public MediaListDao(String id, String title, String litpic, String body,
			String time, int isdownload) {
		super();
		this.id = id;
		this.title = title;
		this.litpic = litpic;
		this.body = body;
		this.time = time;
		this.isdownload = isdownload;
	}
	public String getId() {
		return id;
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
	public String getTime() {
		return time;
	}
	public int getIsdownload() {
		return isdownload;
	}
	/**
	 * The only field that can change. Changing it does not affect copies that were already
	 * parcelled and sent.
	 */
	public void setIsdownload(int isdownload) {
		this.isdownload = isdownload;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(litpic);
		dest.writeString(body);
		dest.writeString(time);
		dest.writeInt(isdownload);
	}
	public static final Parcelable.Creator<MediaListDao> CREATOR = new Parcelable.Creator<MediaListDao>() {
		@Override
		public MediaListDao createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the order
			// writeToParcel wrote them.
			return new MediaListDao(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readInt());
		}
		@Override
		public MediaListDao[] newArray(int size) {
			return new MediaListDao[size];
		}
	};
}
