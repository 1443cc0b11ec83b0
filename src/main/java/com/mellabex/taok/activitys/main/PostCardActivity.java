/*
 * Lets the user write a short text, pick one or more PrefBean items on a second screen, and submit
 * them in one of the modes chosen by the FROM extra: posting to the square, rewarding the user
 * given by ID, or rewarding in reply to a private message. bindData reads the mode and its ids.
 * The add button opens MyIVCardsActivity for a result, and onActivityResult replaces mListData
 * with the returned picks. The top bar's right button validates the form and sends the request for
 * that mode. The isReuqesting flag is shared by the click handler and every callback so only one
 * request runs at a time; it is cleared on failure but stays set after success, when the screen
 * navigates away.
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
import com.mellabex.taok.adapters.CardGridAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.OperationProtocol;
import com.mellabex.taok.protocols.my.RewardProtocol;
import com.mellabex.taok.protocols.square.PostPrefProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.layout.TopBar;

import java.util.ArrayList;

public class PostCardActivity extends BaseActivity{
	
	/**
	 * onActivityResult accepts a selection only when it comes back with this request code; results
	 * for other codes are ignored.
	 */
	private static final int SELECT_CARD_REQUESTCODE = 255;
	
	TopBar mTopBar;
	EditText mEditContent;
	ImageView mAdd;
	GridView mGridView;
	CardGridAdapter mAdapter;
	
	/**
	 * Holds the current selection. It is handed to the picker so the picker can show what is
	 * already chosen, and onActivityResult replaces its contents. onDestroy sets it to null, so
	 * nothing may use it after destruction.
	 */
	ArrayList<PrefBean> mListData = new ArrayList<PrefBean>();
	
	PostPrefProtocol mPostProtocol;
	OperationProtocol mOpeProtocol;
	RewardProtocol mRewardProtocol;
	
	String mID;
	
	String mFriendId;
	String mMessageId;
	
	/**
	 * The code also uses 3, which is sent like 1, but after a successful reward it reopens
	 * PersonalPageActivity instead of MainActivity.
	 */
	int mFrom=-1; // 0:广场发布 1：打赏 2：回复私信打赏
	
	/**
	 * True from the moment a submit is accepted until a request fails or errors; further taps on
	 * the right button in that time do nothing.
	 */
	boolean isReuqesting=false;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_card);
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
		mTopBar=(TopBar)findViewById(R.id.postCard_topBar);
		mEditContent=(EditText)findViewById(R.id.postCard_editIn);
		mAdd=(ImageView)findViewById(R.id.postCard_add);
		mGridView=(GridView)findViewById(R.id.postCard_couponGrid);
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
				if(!isReuqesting){
					// The flag is set before validation, and the else branch clears it again when
					// validation fails, so a rejected tap does not lock the button.
					isReuqesting=true;
					if(publishVer()){
						// Modes 1 and 3 share rewardCards, which chooses the screen to open after
						// success from mFrom.
						if(mFrom==1||mFrom==3){
							String mIds=CommonUtils.getIDS(mListData);
							rewardCards(mIds);
						}else if(mFrom==0){
							String mIds=CommonUtils.getIDS(mListData);
							requestCards(mIds);
						}else if(mFrom==2){
							String mIds=CommonUtils.getIDS(mListData);
							giveCard(mIds);
						}
					}else{
						isReuqesting=false;
					}
				}
			}
		});
		mAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("DATA", mListData);
				// Every reward mode passes FLAG=1 to the picker; the square-post mode opens the
				// same picker without it.
				if(mFrom==1||mFrom==2||mFrom==3){
					bundle.putInt("FLAG", 1);
					startForResult(PostCardActivity.this, MyIVCardsActivity.class, bundle,SELECT_CARD_REQUESTCODE);
				}else{
					startForResult(PostCardActivity.this, MyIVCardsActivity.class, bundle,SELECT_CARD_REQUESTCODE);
				}
			}
		});
	}

	@Override
	protected void bindData() {
		Bundle bundle=getIntent().getExtras();
		// Bundle.getInt returns 0 when FROM is absent, so a missing extra falls into the
		// square-post mode.
		mFrom=bundle.getInt("FROM");
		// Only the extras for the chosen mode are read; the ids for the other modes stay null.
		if(mFrom==1||mFrom==3){
			mID=bundle.getString("ID");
		}else if(mFrom==2){
			mFriendId=bundle.getString("FRIEND_ID");
			mMessageId=bundle.getString("MSG_ID");
		}
	}

	@Override
	protected void request() {
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows one toast: empty text, then
	 * text longer than 100 characters (100 passes, 101 fails), then an empty selection. Returns
	 * true only when all three pass.
	 */
	boolean publishVer(){
		boolean res=false;
		if(TextUtils.isEmpty(mEditContent.getText().toString())){
			showToast2s(this, "介绍文字不可为空");
		}else if(mEditContent.getText().length()>100){
			showToast2s(this, "文字长度不可超过100个字符");
		}else if(mListData.size()==0){
			showToast2s(this, "至少选择一个会员卡分享");
		}else{
			res=true;
		}
		return res;
	}
	
	//发布会员卡
	synchronized void requestCards(String ids){
		if(mPostProtocol==null){
			mPostProtocol=new PostPrefProtocol();
		}
		// Card posting passes 1 to both getUrl and getParams; the coupon screen calls the same
		// protocol with 0.
		mPostProtocol.requestData(this, mPostProtocol.getUrl(1), mPostProtocol.getParams(1,ids, mEditContent.getText().toString()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, String result) {
				if(isSuccess){
					showToast2s(PostCardActivity.this, "发布成功");
					// These application-wide fields are set before navigating so MainActivity can
					// read them. CLEAR_TOP closes the screens stacked above an existing
					// MainActivity.
					mApplication.currentPageIndex=1;
					mApplication.isSquareNeedRefresh=true;
					Intent in=new Intent(PostCardActivity.this, MainActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					GoTo(in, 1);
				}else{
					showToast2s(PostCardActivity.this, mPostProtocol.getResultMsg());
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
						showToast2s(PostCardActivity.this, new String(e.networkResponse.data));
					}
					isReuqesting=false;
			}
		});
	}
	
	// 个人页面礼物打赏会员卡
	void rewardCards(String ids){
		if(mOpeProtocol==null){
			mOpeProtocol=new OperationProtocol();
		}
		// The reward target comes from the ID extra; the coupon screen calls getUrl(2) with
		// getRewardCouponParams for the same step.
		mOpeProtocol.requestData(this, mOpeProtocol.getUrl(3), mOpeProtocol.getRewardCardParams(mID,ids, mEditContent.getText().toString()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, String result) {
				if(isSuccess){
					showToast2s(PostCardActivity.this, "赏赐成功");
					// Only modes 1 and 3 call this method. Mode 1 returns to MainActivity with
					// page and refresh fields set, and mode 3 reopens PersonalPageActivity with
					// the same ID.
					if(mFrom==1){
						mApplication.currentPageIndex=2;
						mApplication.isNeedRefresh=true;
						Intent in=new Intent(PostCardActivity.this, MainActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						GoTo(in, 1);
					}else if(mFrom==3){
						Intent in=new Intent(PostCardActivity.this, PersonalPageActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle=new Bundle();
						bundle.putString("ID", mID);
						in.putExtras(bundle);
						GoTo(in, 1);
					}
				}else{
					showToast2s(PostCardActivity.this, mOpeProtocol.getResaultMsg(result));
					isReuqesting=false;
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			
			@Override
			public void onError(VolleyError e) {
					Log.e("", "ErrorListener：  "+e.getMessage());
					if(e.networkResponse!=null&&e.networkResponse.data!=null){
						showToast2s(PostCardActivity.this, new String(e.networkResponse.data));
					}
					isReuqesting=false;
			}
		});
	}
	
	//私信回复打赏
	void giveCard(String coupon_id){
		if(mRewardProtocol==null){
			mRewardProtocol=new RewardProtocol();
		}
		// Sends the friend id, the selected ids, the message id and the text. On success
		// MyMessageActivity is brought back with RESULT set to true.
		mRewardProtocol.requestData(this, mRewardProtocol.getCardUrl(), mRewardProtocol.getCardParams(mFriendId,coupon_id,mMessageId, mEditContent.getText().toString()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, String result) {
				if(isSuccess)
				{
					showToast2s(PostCardActivity.this, "打赏成功");
					Intent in=new Intent(PostCardActivity.this, MyMessageActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("RESULT", true);
					GoTo(in, 1);
				}else{
					showToast2s(PostCardActivity.this, mRewardProtocol.getResaultMsg(result));
					isReuqesting=false;
				}
				
			}
		}, new ProtocolAbs.OnErrorListener() {
			
			@Override
			public void onError(VolleyError e) {
					Log.e("", "ErrorListener：  "+e.getMessage());
					if(e.networkResponse!=null&&e.networkResponse.data!=null){
						showToast2s(PostCardActivity.this, new String(e.networkResponse.data));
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
		// A cancelled picker, a null intent or an empty returned list all leave the previous
		// selection as it was.
		if(requestCode==SELECT_CARD_REQUESTCODE&&resultCode==RESULT_OK){
			if(data!=null){
				ArrayList<PrefBean> mTempChecked=data.getParcelableArrayListExtra("DATA");
				if(mTempChecked!=null&&mTempChecked.size()>0){
					mListData.clear();
					mListData.addAll(mTempChecked);
					// A new adapter is built over the same list each time, so the grid shows the
					// replaced contents.
					mAdapter=new CardGridAdapter(PostCardActivity.this, mListData);
					mGridView.setAdapter(mAdapter);
				}
			}
		}
	}
	
}
