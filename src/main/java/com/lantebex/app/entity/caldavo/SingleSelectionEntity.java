package com.lantebex.app.entity.caldavo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单选列表中的一项 (e.g. a parking fee type: id, name and fees); passed between activities as a
 * Parcelable. The field order in writeToParcel and in the Parcel constructor must stay identical.
 */
public class SingleSelectionEntity implements Parcelable {
	private String id;
	private String name;
	private String fees;//费用

	public SingleSelectionEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public SingleSelectionEntity(String id, String name, String fees) {
		this.id = id;
		this.name = name;
		this.fees = fees;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getFees() {
		return fees;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(fees);
	}

	private SingleSelectionEntity(Parcel p) {
		id = p.readString();
		name = p.readString();
		fees = p.readString();
	}

	public static final Creator<SingleSelectionEntity> CREATOR = new Creator<SingleSelectionEntity>() {

		@Override
		public SingleSelectionEntity createFromParcel(Parcel p) {
			return new SingleSelectionEntity(p);
		}

		@Override
		public SingleSelectionEntity[] newArray(int i) {
			return new SingleSelectionEntity[i];
		}
	};
}
