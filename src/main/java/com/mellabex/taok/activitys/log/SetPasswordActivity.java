/*
 * Screen with a single password field, a toggle that switches it between masked and plain text,
 * and a back button that calls finishA. The complete button is given a click listener whose body
 * is empty, and bindData and request are empty as well.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.ClearedEditText;

public class SetPasswordActivity extends BaseActivity {
	
	TopBar mTopBar;
	ClearedEditText mPassword;
	ToggleButton mToggle;
	Button mComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before init() so the lookups in initContentView can find the views.
		setContentView(R.layout.activity_set_password);
		init();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.setPassword_topBar);
		mPassword = (ClearedEditText) findViewById(R.id.setPassword_password);
		mToggle = (ToggleButton) findViewById(R.id.setPassword_toggle_password);
		mComplete = (Button) findViewById(R.id.setPassword_next);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changePasswordShown(isChecked);
			}
		});
		
		mComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
	protected void bindData() {

	}

	@Override
	protected void request() {
		
	}
	
	/**
	 * HideReturnsTransformationMethod shows the password in plain text;
	 * PasswordTransformationMethod masks it again.
	 */
	void changePasswordShown(boolean isPasswordVisible) {
		if (isPasswordVisible) {
			mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	public Activity getActivity() {
		return SetPasswordActivity.this;
	}

}
