package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member label (tag): its id, its name and whether the member has chosen it (1) or not (0).
 * Parcelable so chosen labels can travel between screens in a Bundle.
 */
public class LabelBean implements Parcelable {

	private String mID;
	private String mName;
	private int mChoosedFlag;

	public String getID() {
		return mID;
	}
	public void setID(String id) {
		mID = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public int getChoosedFlag() {
		return mChoosedFlag;
	}
	public void setChoosedFlag(int choosedFlag) {
		mChoosedFlag = choosedFlag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeInt(mChoosedFlag);
	}

	public static final Parcelable.Creator<LabelBean> CREATOR = new Parcelable.Creator<LabelBean>() {
		@Override
		public LabelBean createFromParcel(Parcel source) {
			LabelBean item = new LabelBean();
			item.setID(source.readString());
			item.setName(source.readString());
			item.setChoosedFlag(source.readInt());
			return item;
		}

		@Override
		public LabelBean[] newArray(int size) {
			return new LabelBean[size];
		}
	};
}
