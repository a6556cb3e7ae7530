/*
 * Address and plate for paying a parking fee, with a getter and setter for each field and a
 * hand-written Parcelable. writeToParcel writes the seven strings in declaration order, and the
 * private Parcel constructor reads them back in that same order. CREATOR is what the platform
 * calls to rebuild an instance on the receiving side.
 */
package com.lantebex.app.entity.caldavo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 缴停车费的地址和车牌; kept in the preferences through Gson and passed between activities as a
 * Parcelable. communityId and buildId are numbers as text. The field order in writeToParcel and in
 * the Parcel constructor must stay identical.
 */
public class ParkingCarAddress implements Parcelable {
	private String address;
	private String communityId;
	private String communityName;
	private String buildId;
	private String buildName;
	private String roomName;
	private String carNumber;//车牌号

	public ParkingCarAddress() {
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public String getBuildId() {
		return buildId;
	}
	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}
	public String getBuildName() {
		return buildName;
	}
	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// writeString accepts null, so an unset field arrives as null on the other side.
		parcel.writeString(address);
		parcel.writeString(communityId);
		parcel.writeString(communityName);
		parcel.writeString(buildId);
		parcel.writeString(buildName);
		parcel.writeString(roomName);
		parcel.writeString(carNumber);
	}

	/**
	 * Reads the strings in write order. Adding a field means adding one write and one read at the
	 * same position, or every later field comes back shifted.
	 */
	private ParkingCarAddress(Parcel p) {
		address = p.readString();
		communityId = p.readString();
		communityName = p.readString();
		buildId = p.readString();
		buildName = p.readString();
		roomName = p.readString();
		carNumber = p.readString();
	}

	/**
	 * Must be public, static and named CREATOR, as the Parcelable contract requires, so the
	 * platform can find it.
	 */
	public static final Creator<ParkingCarAddress> CREATOR = new Creator<ParkingCarAddress>() {

		@Override
		public ParkingCarAddress createFromParcel(Parcel p) {
			return new ParkingCarAddress(p);
		}

		@Override
		public ParkingCarAddress[] newArray(int i) {
			// Returns an array of nulls of the requested size for the platform to fill.
			return new ParkingCarAddress[i];
		}
	};
}
