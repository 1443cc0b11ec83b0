/*
 * Holds an icon resource id and two strings for one collection entry. getTitle and setTitle read
 * and write mName, while getMsg and setMsg read and write mAddress, and the public fields can also
 * be used directly.
 */
package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCollectionBean implements Parcelable{
	
	public int iconRes;
	public String mName;
	public String mAddress;
	
	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	public String getTitle() {
		return mName;
	}
	public void setTitle(String title) {
		this.mName = title;
	}
	public String getMsg() {
		return mAddress;
	}
	public void setMsg(String msg) {
		this.mAddress = msg;
	}
	@Override
	public int describeContents(){
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest,int flags){
	}
}
