package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The identity the member has on record, used to pre-fill and send with a new bank card: real
 * name, credential type id and credential number. Parcelable so it can pass between the add-card
 * screens.
 */
public class ReserveInfo implements Parcelable {

	private String mTrueName;
	private String mCredentialTypeId;
	private String mCredentialIdNo;

	public String getTrueName() {
		return mTrueName;
	}
	public void setTrueName(String trueName) {
		mTrueName = trueName;
	}
	public String getCredentialTypeId() {
		return mCredentialTypeId;
	}
	public void setCredentialTypeId(String credentialTypeId) {
		mCredentialTypeId = credentialTypeId;
	}
	public String getCredentialIdNo() {
		return mCredentialIdNo;
	}
	public void setCredentialIdNo(String credentialIdNo) {
		mCredentialIdNo = credentialIdNo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTrueName);
		dest.writeString(mCredentialTypeId);
		dest.writeString(mCredentialIdNo);
	}

	public static final Parcelable.Creator<ReserveInfo> CREATOR = new Parcelable.Creator<ReserveInfo>() {
		@Override
		public ReserveInfo createFromParcel(Parcel source) {
			ReserveInfo item = new ReserveInfo();
			item.setTrueName(source.readString());
			item.setCredentialTypeId(source.readString());
			item.setCredentialIdNo(source.readString());
			return item;
		}

		@Override
		public ReserveInfo[] newArray(int size) {
			return new ReserveInfo[size];
		}
	};
}
