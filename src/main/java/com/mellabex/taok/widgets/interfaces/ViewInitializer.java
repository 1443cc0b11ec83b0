package com.mellabex.taok.widgets.interfaces;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自定义View初始化界面的接口
 * 
 */
public interface ViewInitializer {

	/**
	 * 初始化(通过构造函数初始化的时候，调用这个方法)，此方法中获取系统资源
	 */
	void init(Context context, AttributeSet attrs);

	/**
	 * 从xml中获取属性
	 */
	void parseXML(Context context, AttributeSet attrs);

	/**
	 * 通过代码控制实际布局
	 */
	void setLayout();

	/**
	 * 通过xml进行layout，同时实际要初使化的view显示出来
	 */
	void createView(Context context);
}
