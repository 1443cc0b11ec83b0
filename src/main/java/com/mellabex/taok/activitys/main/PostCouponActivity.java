/*
 * Lets the user write a short text, pick one or more PrefBean items in MyCouponsActivity, and
 * submit them in one of the modes chosen by the FROM extra: posting to the square, rewarding the
 * user given by ID, or rewarding in reply to a private message. bindData stores the mode and its
 * ids, and onActivityResult replaces mListData with the picker's result. The top bar's right
 * button validates the form and sends the request for that mode. isReuqesting is shared by the
 * click handler and the callbacks so only one request runs at a time. It is reset on failure and
 * left set when a success navigates away.
 */
package com.mellabex.taok.activitys.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.adapters.CouponGridAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.OperationProtocol;
import com.mellabex.taok.protocols.my.RewardProtocol;
import com.mellabex.taok.protocols.square.PostPrefProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.layout.TopBar;

import java.util.ArrayList;

public class PostCouponActivity extends BaseActivity{
	
	/**
	 * onActivityResult accepts a selection only for this request code.
	 */
	public static final int SELECT_COUPONS_REQUESTCODE = 0x01;
	
	TopBar mTopBar;
	EditText mEditContent;
	ImageView mAdd;
	GridView mGridView;
	CouponGridAdapter mAdapter;
	
	/**
	 * Holds the current selection and is also sent to the picker. onActivityResult replaces its
	 * contents, and onDestroy sets it to null.
	 */
	ArrayList<PrefBean> mListData = new ArrayList<PrefBean>();
	
	PostPrefProtocol mPostProtocol;
	OperationProtocol mOpeProtocol;
	RewardProtocol mRewardProtocol;
	
	String mID;
	
	String mFriendId;
	String mMessageId;
	
	/**
	 * The code also uses 3, which is sent like 1 but returns to PersonalPageActivity after a
	 * successful reward.
	 */
	int mFrom=-1; // 0:广场发布 1：打赏 2：回复私信打赏
	
	boolean isReuqesting=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_coupon);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdd.setImageDrawable(null);
		mListData.clear();
		mListData=null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initContentView() {
		mTopBar=(TopBar)findViewById(R.id.postCoupon_topBar);
		mEditContent=(EditText)findViewById(R.id.postCoupon_editIn);
		mAdd=(ImageView)findViewById(R.id.postCoupon_add);
		mGridView=(GridView)findViewById(R.id.postCoupon_couponGrid);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			
			@Override
			public void onLeftClick(View v) {
				mEditContent.setText("");
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			
			@Override
			public void onRightClick(View view) {
				// Validation runs before the busy check, so an invalid form still shows its toast
				// while a request is in flight. The flag is set only after the form passes.
				if(publishVer()){
					if(!isReuqesting){
						isReuqesting=true;
						// Modes 1 and 3 share rewardCoupon, which picks the destination after
						// success.
						if(mFrom==1||mFrom==3){
							String mIds=CommonUtils.getIDS(mListData);
							rewardCoupon(mIds);
						}else if(mFrom==0){
							String mIds=CommonUtils.getIDS(mListData);
							requestCoupons(mIds);
						}else if(mFrom==2){
							String mIds=CommonUtils.getIDS(mListData);
							giveCoupon(mIds);
						}
					}
				}
			}
		});
		mAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("DATA", mListData);
				// Every reward mode gives the picker FLAG=1; the square-post mode opens the same
				// picker without it.
				if(mFrom==1||mFrom==2||mFrom==3){
					bundle.putInt("FLAG", 1);
					startForResult(PostCouponActivity.this, MyCouponsActivity.class, bundle,SELECT_COUPONS_REQUESTCODE);
				}else{
					startForResult(PostCouponActivity.this, MyCouponsActivity.class, bundle,SELECT_COUPONS_REQUESTCODE);
				}
			}
		});
	}

	@Override
	protected void bindData() {
		Bundle bundle=getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing FROM, which selects the square-post mode.
		mFrom=bundle.getInt("FROM");
		if(mFrom==1||mFrom==3){
			mID=bundle.getString("ID");
		}else if(mFrom==2){
			mFriendId=bundle.getString("FRIEND_ID");
			mMessageId=bundle.getString("MSG_ID");
		}
	}
	
	/**
	 * Checks in order and shows only the first failure: empty text, then more than 100 characters
	 * (100 passes, 101 fails), then no selected coupon.
	 */
	boolean publishVer(){
		boolean res=false;
		if(TextUtils.isEmpty(mEditContent.getText().toString())){
			showToast2s(this, "介绍文字不可为空");
		}else if(mEditContent.getText().length()>100){
			showToast2s(this, "文字长度不可超过100个字符");
		}else if(mListData.size()==0){
			showToast2s(this, "至少选择一个优惠券分享");
		}else{
			res=true;
		}
		return res;
	}

	@Override
	protected void request() {
		
	}
	
	//发布优惠卷
	 void requestCoupons(String ids){
		if(mPostProtocol==null){
			mPostProtocol=new PostPrefProtocol();
		}
		// Coupon posting passes 0 to both getUrl and getParams, where the card screen passes 1.
		mPostProtocol.requestData(this, mPostProtocol.getUrl(0), mPostProtocol.getParams(0,ids, mEditContent.getText().toString()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, String result) {
				if(isSuccess){
					showToast2s(PostCouponActivity.this, "发布成功");
					// Sets application-wide fields for MainActivity to read, then returns to it
					// with CLEAR_TOP, which closes the screens stacked above it.
					mApplication.currentPageIndex=1;
					mApplication.isSquareNeedRefresh=true;
					Intent in=new Intent(PostCouponActivity.this, MainActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					GoTo(in, 1);
				}else{
					showToast2s(PostCouponActivity.this, mPostProtocol.getResaultMsg(result));
					isReuqesting=false;
				}
				
			}
		}, new ProtocolAbs.OnErrorListener() {
			
			@Override
			public void onError(VolleyError e) {
					Log.e("", "ErrorListener：  "+e.getMessage());
					// networkResponse is null when the request never reached the server
					if(e.networkResponse!=null&&e.networkResponse.data!=null){
						// Shows the raw error body, decoded with the platform default charset.
						showToast2s(PostCouponActivity.this, new String(e.networkResponse.data));
					}
					isReuqesting=false;
			}
		});
	}
	
	// 个人页面礼物打赏优惠卷
	void rewardCoupon(String ids){
		if(mOpeProtocol==null){
			mOpeProtocol=new OperationProtocol();
		}
		// The reward target is the ID extra; the card screen calls getUrl(3) with
		// getRewardCardParams for the same step.
		mOpeProtocol.requestData(this, mOpeProtocol.getUrl(2), mOpeProtocol.getRewardCouponParams(mID,ids, mEditContent.getText().toString()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, String result) {
				if(isSuccess){
					showToast2s(PostCouponActivity.this, "赏赐成功");
					// Mode 1 goes back to MainActivity with page and refresh fields set, and mode
					// 3 reopens the rewarded user's PersonalPageActivity.
					if(mFrom==1){
						mApplication.currentPageIndex=2;
						mApplication.isNeedRefresh=true;
						Intent in=new Intent(PostCouponActivity.this, MainActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						GoTo(in, 1);
					}else if(mFrom==3){
						Intent in=new Intent(PostCouponActivity.this, PersonalPageActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle=new Bundle();
						bundle.putString("ID", mID);
						in.putExtras(bundle);
						GoTo(in, 1);
					}else{
						// If the mode is neither 1 nor 3, no screen is opened, so the flag is
						// cleared to allow another submit.
						isReuqesting=false;
					}
				}else{
					showToast2s(PostCouponActivity.this, mOpeProtocol.getResaultMsg(result));
					isReuqesting=false;
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			
			@Override
			public void onError(VolleyError e) {
					Log.e("", "ErrorListener：  "+e.getMessage());
					if(e.networkResponse!=null&&e.networkResponse.data!=null){
						showToast2s(PostCouponActivity.this, new String(e.networkResponse.data));
					}
					isReuqesting=false;
			}
		});
	}

	//私信回复打赏
	void giveCoupon(String coupon_id){
		if(mRewardProtocol==null){
			mRewardProtocol=new RewardProtocol();
		}
		// Sends the friend id, the selected ids, the message id and the text. On success
		// MyMessageActivity is brought back with RESULT set to true.
		mRewardProtocol.requestData(this, mRewardProtocol.getCouponUrl(), mRewardProtocol.getCouponParams(mFriendId,coupon_id,mMessageId, mEditContent.getText().toString()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, String result) {
				if(isSuccess)
				{
					showToast2s(PostCouponActivity.this, "打赏成功");
					Intent in=new Intent(PostCouponActivity.this, MyMessageActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("RESULT", true);
					GoTo(in, 1);
				}else{
					showToast2s(PostCouponActivity.this, mRewardProtocol.getResaultMsg(result));
					isReuqesting=false;
				}
				
			}
		}, new ProtocolAbs.OnErrorListener() {
			
			@Override
			public void onError(VolleyError e) {
					Log.e("", "ErrorListener：  "+e.getMessage());
					if(e.networkResponse!=null&&e.networkResponse.data!=null){
						showToast2s(PostCouponActivity.this, new String(e.networkResponse.data));
					}
					isReuqesting=false;
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, a null intent or an empty list all keep the earlier selection.
		if(requestCode==SELECT_COUPONS_REQUESTCODE&&resultCode==RESULT_OK){
			if(data!=null){
				ArrayList<PrefBean> mTempChecked=data.getParcelableArrayListExtra("DATA");
				if(mTempChecked!=null&&mTempChecked.size()>0){
					mListData.clear();
					mListData.addAll(mTempChecked);
					// A new adapter is created over the same list every time, so the grid reflects
					// the replaced contents.
					mAdapter=new CouponGridAdapter(PostCouponActivity.this, mListData);
					mGridView.setAdapter(mAdapter);
				}
			}
		}
	}
	
	
}
