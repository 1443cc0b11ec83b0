/*
 * Screen for entering a real name and an ID card number. initContentView binds the top bar, the
 * two inputs and the next button, and the top bar's left button closes the screen. verInput checks
 * that the name is filled in, then that the ID is filled in, then the ID format through
 * TestUtils.isIDCard, and shows a toast for the first check that fails.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

public class RealNameVerActivity extends BaseActivity
{
	private TopBar mTopBar;
	private EditText mInputRealName, mInputIDCard;
	private Button  mNext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realnamever);
		
		init();
	}

	@Override
	protected void initContentView()
	{
		mTopBar = (TopBar) findViewById(R.id.realnameVer_topBar);
		mInputRealName = (EditText) findViewById(R.id.realnameVer_realName);
		mInputIDCard = (EditText) findViewById(R.id.realnameVer_IDCard);
		mNext = (Button) findViewById(R.id.realnameVer_next);
	}

	@Override
	protected void setEventListeners()
	{
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener()
		{
			@Override
			public void onLeftClick(View v)
			{
				finishA();
			}
		});
		mNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	}
	
	// 验证input
	boolean verInput()
	{
		// Returns true only if all three checks pass; because of the else-if chain only the first
		// failure's message appears, shown for 2000.
		boolean valid = false;
		if (TextUtils.isEmpty(mInputRealName.getText()))
		{
			showToast(RealNameVerActivity.this, "真实姓名不可为空", 2000);
		}
		else if (TextUtils.isEmpty(mInputIDCard.getText()))
		{
			showToast(RealNameVerActivity.this, "身份证号码不可为空", 2000);
		}
		else if (!TestUtils.isIDCard(mInputIDCard.getText().toString()))
		{
			showToast(RealNameVerActivity.this, "请输入正确的身份证号码", 2000);
			// Only the ID field is cleared on a bad format, so the name the user typed is kept.
			mInputIDCard.setText("");
		}
		else
		{
			valid = true;
		}
		return valid;
	}

	@Override
	protected void bindData()
	{
	}

	@Override
	protected void request()
	{
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

}
