/*
 * Collects a short help request from a text field and submits it through HelpProtocol. The right
 * top-bar button validates the text with releaseVer and sends it only when no request is pending.
 * isRequesting stays true until the response listener sees a failure or the error listener runs,
 * so repeat taps cannot send twice. On success the app-wide page index and refresh flag are set
 * and MainActivity is brought to the front.
 */
package com.mellabex.taok.activitys.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.pay.HelpProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

public class ForHelpActivity extends BaseActivity {

	private TopBar mTopBar;
	private EditText mEditInput;
	private boolean isRequesting;
	private HelpProtocol mHelpProtocol;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forhelp);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar=(TopBar) findViewById(R.id.forHelp_topBar);
		mEditInput=(EditText) findViewById(R.id.forHelp_input);
	}

	@Override
	protected void setEventListeners() {
		
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			
			@Override
			public void onLeftClick(View v) {
				mEditInput.setText("");
				finishA();
			}
		});
		
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			
			@Override
			public void onRightClick(View v) {
				if(releaseVer() && !isRequesting){
					isRequesting=true;
					requestSubmit(mEditInput.getText().toString());
				}
			}
		});
		
	}
	
	 /**
	  * Accepts 1 to 100 characters; empty input or, say, 101 characters each show a toast and
	  * return false.
	  */
	 boolean releaseVer(){
		boolean valid=false;
		if(mEditInput.getText().length()<=0){
			showToast2s(this,"发布内容不可为空");
		}else if(mEditInput.getText().length()>100){
			showToast2s(this,"文字长度不可超过100个字符");
		}else{
			valid=true;
		}
		return valid;
	}

	@Override
	protected void bindData() {
		
	}
	
	void requestSubmit(String content){
		
		if(mHelpProtocol==null){
			mHelpProtocol=new HelpProtocol();
		}
		
		mHelpProtocol.requestData(this, mHelpProtocol.getUrl(), mHelpProtocol.getParams(content), 
				new ProtocolAbs.OnRespnseListener(){

			@Override
			public void onResponse(boolean ifRight, String result) {
				// The server's result message is shown whether or not the submission succeeded.
				showToast2s(ForHelpActivity.this, mHelpProtocol.getResultMsg());
				if(ifRight){
					mApplication.currentPageIndex=1;
					mApplication.isNeedRefresh=true;
					Intent in=new Intent(getActivity(),MainActivity.class);
					// CLEAR_TOP finishes any activities above an existing MainActivity in the
					// task, so this screen does not stay on the back stack.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					GoTo(in,1);
				}else{
					// Only failure resets the flag; after success it stays set while the app
					// navigates away.
					isRequesting=false;
				}
			}}, new ProtocolAbs.OnErrorListener(){

				@Override
				public void onError(VolleyError error) {
					Log.e("", "ErrorListener：  " + error.getMessage());
					// no network response on connection errors or timeouts
					if(error.networkResponse!=null && error.networkResponse.data!=null){
						// The error body is turned into text with the platform default charset.
						showToast2s(ForHelpActivity.this, new String(error.networkResponse.data));
					}
					isRequesting=false;
				}});
		
	}

	@Override
	protected void request() {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
