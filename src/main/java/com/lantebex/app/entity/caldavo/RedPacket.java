package com.lantebex.app.entity.caldavo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包收支记录 (JSON "receive" / "expend"); passed between activities as a Parcelable.
 * create_time is in seconds (as text). The field order in writeToParcel and in the Parcel
 * constructor must stay identical.
 */
public class RedPacket implements Parcelable {
	private String sn;
	private String sum;//金额
	private String typeName;
	private String create_time;

	public RedPacket() {
	}

	public String getSn() {
		return sn;
	}
	public String getSum() {
		return sum;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getCreate_time() {
		return create_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(sn);
		parcel.writeString(sum);
		parcel.writeString(typeName);
		parcel.writeString(create_time);
	}

	private RedPacket(Parcel p) {
		sn = p.readString();
		sum = p.readString();
		typeName = p.readString();
		create_time = p.readString();
	}

	public static final Creator<RedPacket> CREATOR = new Creator<RedPacket>() {

		@Override
		public RedPacket createFromParcel(Parcel p) {
			return new RedPacket(p);
		}

		@Override
		public RedPacket[] newArray(int i) {
			return new RedPacket[i];
		}
	};
}
