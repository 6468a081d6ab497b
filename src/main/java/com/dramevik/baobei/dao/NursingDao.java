/*
 * A fixed article summary that can cross Activity boundaries. writeToParcel writes the five
 * strings in constructor order, and CREATOR reads them back in the same order to rebuild an equal
 * object.
 */
package com.dramevik.baobei.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article (nursing, disease, top item or collection). Parcelable, so screens pass it as the
 * "bundle" extra; it is not Serializable as well, which would make putExtra ambiguous.
 */
public class NursingDao implements Parcelable {
	private String id;
	private String title;
	private String litpic;
	private String description;
	private String url;
	public NursingDao(String id, String title, String litpic,
			String description, String url) {
		super();
		this.id = id;
		this.title = title;
		this.litpic = litpic;
		this.description = description;
		this.url = url;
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
	public String getDescription() {
		return description;
	}
	public String getUrl() {
		return url;
	}
	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(litpic);
		dest.writeString(description);
		dest.writeString(url);
	}
	public static final Parcelable.Creator<NursingDao> CREATOR = new Parcelable.Creator<NursingDao>() {
		@Override
		public NursingDao createFromParcel(Parcel in) {
			// The reads must stay in write order. Any field added to writeToParcel needs a
			// matching read here and a slot in the constructor.
			return new NursingDao(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString());
		}
		@Override
		public NursingDao[] newArray(int size) {
			return new NursingDao[size];
		}
	};
}
