/*
 * Edits either the nickname or the signature, chosen by the FROM extra, and saves the change on
 * the server. bindData reads CONTENT and FROM, sets mContentType, prefills one field and hides the
 * other. The top bar's right button then validates the visible field and calls the matching
 * update. On success the new text goes back to the caller under CONTENT with RESULT_OK and the
 * screen closes; on failure a toast is shown and the screen stays open.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.PersonalInfoProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 编辑信息
 * */
@SuppressLint("NewApi") 
public class ModifyInfoActivity extends BaseActivity{
	
	private TopBar mTopBar;
	private EditText mNickEtext;
	private EditText mSignEtext;
	
	/**
	 * Stays -1 when there are no extras or FROM is neither 0 nor 1; in that case the right button
	 * does nothing.
	 */
	private int mContentType = -1;   // 0表示昵称  1表示签名
	/**
	 * Holds the prefilled text at first, then the text read on each right-button tap; the
	 * validators and the update requests all read it.
	 */
	private String mInputStr;
	
	private PersonalInfoProtocol mPersonalInfoProtocol;
	/**
	 * The nickname as opened, compared in updateNickName so an unchanged name sends no request.
	 */
	private String oldNick = "";
	
	/**
	 * True while an update request is pending, and cleared in both callbacks, so extra taps send
	 * nothing in the meantime.
	 */
	private boolean mOperatingFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		mPersonalInfoProtocol = new PersonalInfoProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = ((TopBar) findViewById(R.id.modify_info_topBar));
		mNickEtext = ((EditText) findViewById(R.id.nick_content_et));
		mSignEtext = ((EditText) findViewById(R.id.sign_content_et));
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			
			@Override
			public void onRightClick(View arg0) {
				
				// Nickname checks run in the order empty, unique, then format, and only the first
				// failure is shown.
				if(mContentType == 0){
					
					mInputStr = mNickEtext.getText().toString(); 
					
					if(mInputStr.isEmpty()){
						showToastShort(ModifyInfoActivity.this, mResource.getString(R.string.nick_cannot_be_empty));
					}else if(!isNickUnique()){
						showToastShort(ModifyInfoActivity.this, mResource.getString(R.string.nick_is_occupied));
					}else{
						if(!isNickValidate()){
							showToastShort(ModifyInfoActivity.this,  mResource.getString(R.string.nick_is_illegal));
						}else{
							updateNickName();
						}
					}
				}else if(mContentType == 1){
					mInputStr = mSignEtext.getText().toString(); 

					if(!isSignValidate()){
						showToastShort(ModifyInfoActivity.this,  mResource.getString(R.string.sign_length_is_illegal));
					}else{
						updateSign();
					}
				}
			}
		});
		
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View arg0) {
				finishA();
			}
		});		

	}
	
	/**
	 * 昵称唯一性校验
	 * @return
	 */
	private boolean isNickUnique(){
		
		return true;			
	}
	
	/**
	 * 昵称合法性判断
	 * @return
	 */
	private boolean isNickValidate(){
		
		boolean mValidateFlag = true;
		
		// A nickname must be 2 to 10 characters, made only of ASCII letters, digits and characters
		// in the escaped range. For example, "ab1" passes, "a" fails on length and "a b" fails on
		// the space.
		if(mInputStr.length() < 2 || mInputStr.length() > 10){
			mValidateFlag = false;
		}
		
		String regex = "^[a-zA-Z0-9" + "\u4e00" + "-" + "\u9fa5]+$";
		
		if(!mInputStr.matches(regex)){
			mValidateFlag = false;
		}
		
		return mValidateFlag;
	}
	
	/**
	 * 更新nickname
	 * */
	private void updateNickName(){
		
		if(!mOperatingFlag){
			
			mOperatingFlag = true;
			
			// An unchanged nickname closes the screen without a request and without setting a
			// result.
			if(oldNick != null && oldNick.equals(mInputStr)){
				finishA();
			}else{
				mPersonalInfoProtocol.requestData(getActivity(), "/member/updateNickname", mPersonalInfoProtocol.getUpdateNickNameParams(getActivity(), mInputStr), new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean status, String result) {
						
						mOperatingFlag = false;
						
						if(status){
							setResult(RESULT_OK, new Intent().putExtra("CONTENT", mInputStr));
							finishA();
						}else{
							showToastShort(getActivity(),  mPersonalInfoProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
	
						mOperatingFlag = false;
						
						showToastShort(getActivity(), error.networkResponse != null ? new String(error.networkResponse.data) : error.toString());
					}
				});
			}
		}
	}
	
	/**
	 * 签名合法性判断
	 * @return
	 */
	private boolean isSignValidate(){
		
		boolean mValidateFlag = true;
		
		// An empty signature is allowed; only a length over 30 fails, so 30 characters pass and 31
		// fail.
		if(!mInputStr.isEmpty() && mInputStr.length() > 30){
			mValidateFlag = false;
		}
		
		return mValidateFlag;
	}
	
	/**
	 * 更新sign
	 * */
	private void updateSign(){
		
		if(!mOperatingFlag){
			mOperatingFlag = true;
			
			mPersonalInfoProtocol.requestData(getActivity(), "/member/updateSign", mPersonalInfoProtocol.getUpdateSignParams(getActivity(), mInputStr), new ProtocolAbs.OnRespnseListener() {
				@Override
				public void onResponse(boolean status, String result) {
					
					mOperatingFlag = false;
					
					if(status){
						setResult(RESULT_OK, new Intent().putExtra("CONTENT", mInputStr));
						finishA();
					}else{
						showToastShort(getActivity(), mPersonalInfoProtocol.getResaultMsg(result));
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					
					mOperatingFlag = false;
					
					showToastShort(getActivity(), error.networkResponse != null ? new String(error.networkResponse.data) : error.toString());
				}
			});	
		}
	}

	@Override
	protected void bindData() {
		
		Bundle mBundle = this.getIntent().getExtras();
		
		if(mBundle != null){
			mInputStr = mBundle.getString("CONTENT");
			// Bundle.getInt returns 0 for a missing key, so a bundle without FROM opens in
			// nickname mode.
			if(mBundle.getInt("FROM") == 0){
				mContentType = 0;
				mTopBar.setTitle(mResource.getString(R.string.modify_nick));
				mNickEtext.setText(mInputStr);
				oldNick = mInputStr;
				mSignEtext.setVisibility(View.GONE);
			}else if(mBundle.getInt("FROM") == 1){
				mContentType = 1;
				mTopBar.setTitle(mResource.getString(R.string.modify_sign));
				mSignEtext.setText(mInputStr);
				mNickEtext.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void request() {}

	@Override
	public Activity getActivity() {
		return this;
	}
}
