package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An Alipay account the member has withdrawn to before: the account and its holder's real name.
 * Parcelable so the list can be handed to the picker screen.
 */
public class PayAccountBean implements Parcelable {

	private String mAccount;
	private String mTruename;

	public String getAccount() {
		return mAccount;
	}
	public void setAccount(String account) {
		mAccount = account;
	}
	public String getTruename() {
		return mTruename;
	}
	public void setTruename(String truename) {
		mTruename = truename;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAccount);
		dest.writeString(mTruename);
	}

	public static final Parcelable.Creator<PayAccountBean> CREATOR = new Parcelable.Creator<PayAccountBean>() {
		@Override
		public PayAccountBean createFromParcel(Parcel source) {
			PayAccountBean item = new PayAccountBean();
			item.setAccount(source.readString());
			item.setTruename(source.readString());
			return item;
		}

		@Override
		public PayAccountBean[] newArray(int size) {
			return new PayAccountBean[size];
		}
	};
}
