/*
 * Describes one shop or collected shop: ids, image address, name, address, phone and coordinates,
 * plus a SwipeSlideView reference kept only in memory. The class supports two transports. As a
 * Parcelable, writeToParcel and CREATOR move eight fields in a fixed order. As a Java Serializable
 * object, it skips the transient view.
 */
package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellabex.taok.widgets.view.SwipeSlideView;

import java.io.Serializable;

public class ShopBean implements Parcelable, Serializable{
	
	private String collectID;
	private String shopID;
	private String ImageURL;
	private String shopName;
	private String shopAddress;
	private String shopTel;
	/**
	 * Latitude and Lngitude go into the parcel as doubles after the six strings, and nothing here
	 * checks their range.
	 */
	private double Latitude;
	private double Lngitude;
	/**
	 * slideView is never written to the parcel or serialized, so a ShopBean rebuilt from either
	 * has it null.
	 */
	private transient SwipeSlideView slideView;
	
	public String getCollectID() {
		return collectID;
	}
	public void setCollectID(String collectID) {
		this.collectID = collectID;
	}
	public String getShopID() {
		return shopID;
	}
	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
	public String getImageURL() {
		return ImageURL;
	}
	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getShopTel() {
		return shopTel;
	}
	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}
	public double getLngitude() {
		return Lngitude;
	}
	public void setLngitude(double lngitude) {
		this.Lngitude = lngitude;
	}
	
	public com.mellabex.taok.widgets.view.SwipeSlideView getSwipeSlideView() {
		return slideView;
	}
	public void setSwipeSlideView(com.mellabex.taok.widgets.view.SwipeSlideView slideView) {
		this.slideView = slideView;
	}
	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents(){
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest,int flags){
        // This order is the contract with createFromParcel: the strings from collectID to shopTel,
        // then latitude, then longitude. Changing one side alone misreads every later field.
        dest.writeString(collectID);
        dest.writeString(shopID);
        dest.writeString(ImageURL);
        dest.writeString(shopName);
        dest.writeString(shopAddress);
        dest.writeString(shopTel);
        dest.writeDouble(Latitude);
        dest.writeDouble(Lngitude);
	}
	  public static final Parcelable.Creator<ShopBean> CREATOR
	  = new Parcelable.Creator <ShopBean>(){

	@Override
	public ShopBean createFromParcel(Parcel source) {
		// Reads in exactly the write order. Latitude must come before Lngitude, because both are
		// doubles and a swap would exchange them silently with no error.
		ShopBean item = new ShopBean();
        item.setCollectID(source.readString());
        item.setShopID(source.readString());
        item.setImageURL(source.readString());
        item.setShopName(source.readString());
        item.setShopAddress(source.readString());
        item.setShopTel(source.readString());
        item.setLatitude(source.readDouble());
        item.setLngitude(source.readDouble());
		return item;
	}
	@Override
	public ShopBean[] newArray(int size){
		return new ShopBean[size];
	}
	};
}
