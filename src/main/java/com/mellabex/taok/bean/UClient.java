/*
 * Holds one member's profile: ids, avatar address, rank, nickname, signature, city, a label list,
 * a boxed crash amount, a coupon amount and an int flag, with plain getters and setters. It
 * implements Parcelable so it can be passed in a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order.
 */
package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 描述:用户信息
 */
public class UClient implements Parcelable{
	
	private String memberId;
	private String avatarUrl;
	private String rank;
	private String nickName;
	private String signature;
	private String cityId;
	private String city;
	private List<LabelBean> tabs;
	/**
	 * Boxed, so it can be null; getCrashStr formats it and writeToParcel unboxes it, so both calls
	 * need a non-null value.
	 */
	private Double crash;
	private double coupon;
	private int canRobbery;
	
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nick_name) {
		this.nickName = nick_name;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public List<LabelBean> getTabs() {
		return tabs;
	}
	public void setTabs(List<LabelBean> tabs) {
		this.tabs = tabs;
	}
	public Double getCrash() {
		return crash;
	}
	/**
	 * The "0.00" pattern always yields two decimals: 5.0 gives "5.00" and 3.456 gives "3.46".
	 */
	public String getCrashStr() {
		DecimalFormat df=new DecimalFormat("0.00");
		return df.format(crash);
	}
	public void setCrash(Double crash) {
		this.crash = crash;
	}
	public double getCoupon() {
		return coupon;
	}
	public void setCoupon(double coupon) {
		this.coupon = coupon;
	}
	
	
	public int getCanRobbery() {
		return canRobbery;
	}
	public void setCanRobbery(int canRobbery) {
		this.canRobbery = canRobbery;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is seven strings, crash, coupon, the tabs list, then canRobbery;
		// createFromParcel reads in this same sequence, so any change here must be mirrored there.
		dest.writeString(memberId);
		dest.writeString(avatarUrl);
		dest.writeString(rank);
		dest.writeString(nickName);
		dest.writeString(signature);
		dest.writeString(cityId);
		dest.writeString(city);
		dest.writeDouble(crash);
		dest.writeDouble(coupon);
		dest.writeList(tabs);
		dest.writeInt(canRobbery);
	}
	
	public static final Parcelable.Creator<UClient> CREATOR = new Parcelable.Creator<UClient>() {
		@Override
		public UClient createFromParcel(Parcel source) {
			UClient item = new UClient();
			item.setMemberId(source.readString());
			item.setAvatarUrl(source.readString());
			item.setRank(source.readString());
			item.setNickName(source.readString());
			item.setSignature(source.readString());
			item.setCityId(source.readString());
			item.setCity(source.readString());
			item.setCrash(source.readDouble());
			item.setCoupon(source.readDouble());
			// readArrayList returns a raw ArrayList whose element classes are resolved through
			// UClient's class loader.
			item.setTabs(source.readArrayList(UClient.class.getClassLoader()));
			item.setCanRobbery(source.readInt());
			return item;
		}

		@Override
		public UClient[] newArray(int size) {
			return new UClient[size];
		}
	};
	
}
