/*
 * Offers three reward types, each as a pair of tappable images, and before opening the matching
 * posting screen asks HasEnoughPreProtocol whether the user has something of that type to give. A
 * tap maps the option to type code "1", "2" or "3", and isRequesting lets only one check run at a
 * time. The parsed result decides the outcome: -1 shows the server message, 0 opens
 * PostCrashActivity, PostCouponActivity or PostCardActivity with the incoming extras passed on,
 * and 1 shows a toast for that type. The FROM extra decides whether the first option is shown.
 */
package com.mellabex.taok.activitys.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.pay.HasEnoughPreProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

public class HairWalfareActivity extends BaseActivity implements View.OnClickListener{
	
	TopBar mTopBar;
	ImageView mIvCash,mIvRed,mIvCard;
	RelativeLayout mIvCashLayout;
	RelativeLayout mIvCashImgLayout;
	ImageView mImgCash,mImgRed,mImgCard;
	HasEnoughPreProtocol mProtocol;
	boolean isRequesting;
	/**
	 * The launching intent's extras, read in initContentView, used for the FROM check and
	 * forwarded unchanged to the posting screen; may be null.
	 */
	Bundle bundle=null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hairwel);
		init();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the images from all six views before requesting garbage collection.
		mIvCash.setImageDrawable(null);
		mIvRed.setImageDrawable(null);
		mIvCard.setImageDrawable(null);
		mImgCash.setImageDrawable(null);
		mImgRed.setImageDrawable(null);
		mImgCard.setImageDrawable(null);
		System.gc();
	}
	@Override
	protected void initContentView() {
		mTopBar=(TopBar) findViewById(R.id.welfareType_topBar);
		mIvCashLayout=(RelativeLayout) findViewById(R.id.welfareType_crash_layout);
		mIvCashImgLayout=(RelativeLayout) findViewById(R.id.welfareType_crashI_layout);
		mIvCash=(ImageView) findViewById(R.id.welfareType_crash);
		mIvRed=(ImageView) findViewById(R.id.welfareType_red);
		mIvCard=(ImageView) findViewById(R.id.welfareType_card);
		mImgCash=(ImageView) findViewById(R.id.welfareType_crashI);
		mImgRed=(ImageView) findViewById(R.id.welfareType_redI);
		mImgCard=(ImageView) findViewById(R.id.welfareType_cardI);
		bundle=getIntent().getExtras();
	}

	
	@Override
	protected void setEventListeners() {
		
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mIvCash.setOnClickListener(this);
		mIvRed.setOnClickListener(this);
		mIvCard.setOnClickListener(this);
		mImgCash.setOnClickListener(this);
		mImgRed.setOnClickListener(this);
		mImgCard.setOnClickListener(this);
		
	}

	@Override
	protected void bindData() {
		// Without extras the two layouts keep the visibility set in the layout file.
		if(bundle!=null){
			int mFrom=bundle.getInt("FROM");
			// the cash option is only offered for these callers
			switch (mFrom) {
			case 1:
			case 2:
			case 3:
				mIvCashLayout.setVisibility(View.VISIBLE);
				mIvCashImgLayout.setVisibility(View.VISIBLE);
				break;
			// Any other FROM, including 0 when the key is absent, hides both views of the cash
			// option.
			default:
				mIvCashLayout.setVisibility(View.GONE);
				mIvCashImgLayout.setVisibility(View.GONE);
				break;
			}
		}
		
	}

	@Override
	protected void request() {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		// Both views of an option share a branch, so either one sends the same type code.
		switch(v.getId()){
		case R.id.welfareType_crash:
		case R.id.welfareType_crashI:
			if(!isRequesting){
				isRequesting=true;
				isHasEnoughPref("1");
			}
			break;
		case R.id.welfareType_red:
		case R.id.welfareType_redI:
			if(!isRequesting){
				isRequesting=true;
				isHasEnoughPref("2");
			}
			break;
		case R.id.welfareType_card:
		case R.id.welfareType_cardI:
			if(!isRequesting){
				isRequesting=true;
				isHasEnoughPref("3");
			}
			break;
		}
	}
	
	/**
	 * The protocol object is created once and reused; type is final so the response listener can
	 * compare it.
	 */
	public void isHasEnoughPref(final String type) {
		if(mProtocol==null){
			mProtocol=new HasEnoughPreProtocol();
		}
		mProtocol.requestData(this, mProtocol.getUrl(), mProtocol.getParams(type), new ProtocolAbs.OnRespnseListener(){
			@Override
			public void onResponse(boolean ifRight, String result) {
				// A code outside -1, 0 and 1 matches no case, so the flag is not reset.
				int resultCode=mProtocol.parse(result);
				switch (resultCode) {
				case -1:
					showToast2s(HairWalfareActivity.this, mProtocol.getResultMsg());
					isRequesting=false;
					break;
				// Type "2", for example, opens PostCouponActivity with request code 1; the flag is
				// cleared at once, so returning here allows another tap.
				case 0:
					if(type.equals("1")){
						startActivity(HairWalfareActivity.this, PostCrashActivity.class, bundle, 1);
						isRequesting=false;
					}else if(type.equals("2")){
						startActivity(HairWalfareActivity.this, PostCouponActivity.class, bundle, 1);
						isRequesting=false;
					}else if(type.equals("3")){
						startActivity(HairWalfareActivity.this, PostCardActivity.class, bundle, 1);
						isRequesting=false;
					}
					break;
				case 1:
					if(type.equals("1")){
						showToast2s(HairWalfareActivity.this, "当前无可赏赐的现金");
						isRequesting=false;
					}else if(type.equals("2")){
						showToast2s(HairWalfareActivity.this, "当前无可赏赐的优惠券");
						isRequesting=false;
					}else if(type.equals("3")){
						showToast2s(HairWalfareActivity.this, "当前无可赏赐的会员卡");
						isRequesting=false;
					}
					break;
				}
				
			}
			
		}, new ProtocolAbs.OnErrorListener(){
			@Override
			public void onError(VolleyError error) {
				// no network response on connection errors or timeouts
				if(error.networkResponse!=null && error.networkResponse.data!=null){
					showToast2s(HairWalfareActivity.this, new String(error.networkResponse.data));
				}
				// The flag is reset on every error, whether or not there was a body to show.
				isRequesting=false;
			}
			
		});
		
	}

}
