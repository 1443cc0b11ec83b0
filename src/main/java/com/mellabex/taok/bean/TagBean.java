package com.mellabex.taok.bean;

/**
 * A suggested search keyword: its id and the keyword shown on the chip.
 */
public class TagBean {

	private String mId;
	private String mName;

	public void setId(String id) {
		mId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
}
