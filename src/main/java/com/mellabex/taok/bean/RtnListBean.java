package com.mellabex.taok.bean;

import java.util.List;

/**
 * One page of a list reply: the total number of items on the server and the items of this page.
 */
public class RtnListBean<T> {

	private int mTotalNum;
	private List<T> mList;

	public int getTotalNum() {
		return mTotalNum;
	}
	public void setTotalNum(int totalNum) {
		mTotalNum = totalNum;
	}
	/**
	 * Returns the stored list itself, which is null until setList is called; changes made through
	 * it show in this bean.
	 */
	public List<T> getList() {
		return mList;
	}
	public void setList(List<T> list) {
		mList = list;
	}
}
