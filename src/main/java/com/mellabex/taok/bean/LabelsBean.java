package com.mellabex.taok.bean;

import java.util.ArrayList;

/**
 * One group of the general label list: the group's title and its labels.
 */
public class LabelsBean {

	private String mTypeName;
	private ArrayList<LabelBean> mLabelList;

	public String getTypeName() {
		return mTypeName;
	}
	public void setTypeName(String typeName) {
		mTypeName = typeName;
	}
	public ArrayList<LabelBean> getLabelList() {
		return mLabelList;
	}
	public void setLabelList(ArrayList<LabelBean> labelList) {
		mLabelList = labelList;
	}
}
