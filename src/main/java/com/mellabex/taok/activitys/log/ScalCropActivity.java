/*
 * Subclass of BaseActivity whose hooks have empty bodies; it sets no layout, and getActivity
 * returns null.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.os.Bundle;

import com.mellabex.taok.base.BaseActivity;

public class ScalCropActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initContentView() {

	}

	@Override
	protected void setEventListeners() {

	}

	@Override
	protected void bindData() {

	}

	@Override
	protected void request() {

	}

	@Override
	public Activity getActivity() {
		return null;
	}

}
