/*
 * Describes one coupon or discount membership card and moves it between screens as a Parcelable.
 * writeToParcel writes fourteen fields and CREATOR reads them back in the same order, so the two
 * lists must change together. hasChecked and isRobbing are left out of the parcel. getPrefType
 * turns type into a display label.
 */
package com.mellabex.taok.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrefBean implements Parcelable{
	
	private String id;
	private String shop;
	private String title;//	优惠
	private String desc;
	private int value;	//金额
	private String validPeriod;		//有效期
	private String minimum;	//最低消费金额
	private String welfareCode;	//优惠码
	private String rules;			//优惠使用规则
	private String discount;	//优惠支持使用的店铺
	private int hasOutDate;		//1:未过期 0：已过期
	/**
	 * getPrefType maps 1 to 优惠券 and 2 to 折会员卡.
	 */
	private int type;		//1:优惠券 2：折会员卡
	private int hasUsed;
	private int hasExists;
	private boolean hasChecked = false;
	private boolean isRobbing;
	
	public String getShop() {
		return shop;
	}
	public void setShop(String shop) {
		this.shop = shop;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getValidPeriod() {
		return validPeriod;
	}
	public void setValidPeriod(String validPeriod) {
		this.validPeriod = validPeriod;
	}
	public String getMnimum() {
		return minimum;
	}
	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}
	public String getWelfareCode() {
		return welfareCode;
	}
	public void setWelfareCode(String welfareCode) {
		this.welfareCode = welfareCode;
	}
	public String getRules() {
		return rules;
	}
	public void setRules(String rules) {
		this.rules = rules;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getHasOutDate() {
		return hasOutDate;
	}
	public void setHasOutDate(int hasOutDate) {
		this.hasOutDate = hasOutDate;
	}
	public boolean isHasChecked() {
		return hasChecked;
	}
	public void setHasChecked(boolean hasChecked) {
		this.hasChecked = hasChecked;
	}
	public boolean isRobbing() {
		return isRobbing;
	}
	public void setIsRobbing(boolean isRobbing) {
		this.isRobbing = isRobbing;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getHasUsed() {
		return hasUsed;
	}
	public void setHasUsed(int hasUsed) {
		this.hasUsed = hasUsed;
	}
	public int getHasExists() {
		return hasExists;
	}
	public void setHasExists(int hasExists) {
		this.hasExists = hasExists;
	}

	/**
	 * Any type other than 1 or 2, including the default 0, leaves the label as an empty string
	 * rather than null.
	 */
	public String getPrefType(){
		String prefType = "";
		switch (this.type) {
		case 1:
			prefType = "优惠券";
			break;
		case 2:
			prefType = "折会员卡";
			break;
		}
		
		return prefType;
	}
	/**
	 * CREATOR uses this no-argument constructor to build each instance before filling it through
	 * the setters.
	 */
	public PrefBean() {
	}
	
	
	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads with the same call types in the same order as writeToParcel. Parcel values are
	 * positional, so a swapped or missing read shifts every later field.
	 */
	public static final Creator<PrefBean> CREATOR = new Creator<PrefBean>() {
        @Override
        public PrefBean createFromParcel(Parcel source) {
        	// Because the object comes from the plain constructor, hasChecked starts false from
        	// its initialiser and isRobbing starts false by default, whatever they were on the
        	// sender.
        	PrefBean item = new PrefBean();
            item.setId(source.readString());
            item.setShop(source.readString());
            item.setTitle(source.readString());
            item.setDesc(source.readString());
            item.setValue(source.readInt());
            item.setValidPeriod(source.readString());
            item.setMinimum(source.readString());
            item.setWelfareCode(source.readString());
            item.setRules(source.readString());
            item.setDiscount(source.readString());
            item.setHasOutDate(source.readInt());
            item.setType(source.readInt());
            item.setHasUsed(source.readInt());
            item.setHasExists(source.readInt());
            return item;
        }

        @Override
        public PrefBean[] newArray(int size) {
            return new PrefBean[size];
        }
    };

	/**
	 * Writes in the order CREATOR reads. Parcel.writeString accepts null, and readString gives
	 * that null back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shop);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeInt(value);
        dest.writeString(validPeriod);
        dest.writeString(minimum);
        dest.writeString(welfareCode);
        dest.writeString(rules);
        dest.writeString(discount);
        dest.writeInt(hasOutDate);
        dest.writeInt(type);
        dest.writeInt(hasUsed);
        dest.writeInt(hasExists);
	}
}
