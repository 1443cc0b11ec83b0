/*
 * Binds a list of message beans to rows that each show one of three message layouts, and turns row
 * clicks into friend requests, message requests or screen launches. getView reuses one ViewHolder
 * per row view, binds it through setTypeInfoAndDealFlag, and gives each clickable view a fresh
 * OnMsgClickListener holding the row's position and holder. For agree or ignore on a friend
 * request, and ignore on a reward request, the listener sends a request through FriendsProtocol or
 * MyMessageProtocol. A successful reply updates the clicked bean in mDatas, and updates the
 * holder's views directly only if the holder still shows that bean. The bean's status, description
 * and read flag are the state shared between binding and callbacks, so later rebinds show the
 * updated result.
 */
package com.mellabex.taok.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.my.MessageDetailActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.MyMessageBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.FriendsProtocol;
import com.mellabex.taok.protocols.my.MyMessageProtocol;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MyMessageListAdapter extends BaseListAdapter<MyMessageBean>{
	/**
	 * Both protocol instances are shared by every row's listeners and reused for each request.
	 */
	private MyMessageProtocol mMyMessageProtocol = new MyMessageProtocol();
	private FriendsProtocol mFriendsProtocol=new FriendsProtocol();
	/**
	 * Used only to ask whether a pull action is running, to decide whether row icons are loaded.
	 */
	private PullToRefreshListView mPullView;
	public MyMessageListAdapter(Context context, List<MyMessageBean> datas, PullToRefreshListView pullview) {
		super(context, datas);
		mPullView=pullview;
	}
	
	@Override
	public List<MyMessageBean> getData(){
		// Returns the live backing list, so callers see changes that click callbacks make to it.
		return mDatas;
	}
	
	public void updateListView(List<MyMessageBean> data){
		// Replaces the list reference rather than copying into it. Callbacks still pending call
		// indexOf on whichever list is current when they finish.
		mDatas=data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.my_message_item, null);
			mHolder=new ViewHolder(convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		MyMessageBean msg=mDatas.get(position);
		// While a pull action runs, no icon is loaded, so a recycled row keeps the icon from its
		// previous bind until a later getView call.
		if(!mPullView.isExecutingAction()){
			mHolder.setIcon(msg.getImgUrl());
		}
		mHolder.setTypeInfoAndDealFlag(msg);
		// Listeners are rebuilt on every bind so each carries this call's position rather than the
		// one the recycled view had before.
		mHolder.setOnClickListener(position, mHolder);
		return convertView;
	}
	
	private class ViewHolder{
		String tag;
		/**
		 * Records which bean this holder currently displays, so async callbacks can check identity
		 * before writing into views that may have been recycled for another row.
		 */
		MyMessageBean mBoundMsg;
		FrescoImageView mIcon;
		//type 1
		RelativeLayout mMsgInfoLayout1;
		TextView mTitleTv1;
		TextView mContentTv1;
		TextView mDesTv1;
		//type 2
		RelativeLayout mMsgInfoLayout2;
		TextView mTitleTv2;
		TextView mContentTv2;
		//type 3
		RelativeLayout mMsgInfoLayout3;
		ImageView mReadFlagImg3;
		TextView mTitleTv3;
		TextView mContentTv3;
		TextView mDateTv3;
		//operate
		RelativeLayout mOperateLayout;
		TextView mDealedTv;
		LinearLayout mOperateBtnLayout;
		TextView mAgreeBtn;
		TextView mIgnoreBtn;
		
		public ViewHolder(View v){
			mIcon=(FrescoImageView)v.findViewById(R.id.msg_icon);
			mMsgInfoLayout1=(RelativeLayout)v.findViewById(R.id.add_friend_msg_layout);
			mTitleTv1=(TextView)v.findViewById(R.id.msg1_title_tv);
			mContentTv1=(TextView)v.findViewById(R.id.msg1_content_tv);
			mDesTv1=(TextView)v.findViewById(R.id.msg1_remark_tv);
			
			mMsgInfoLayout2=(RelativeLayout)v.findViewById(R.id.request_msg_layout);
			mTitleTv2=(TextView)v.findViewById(R.id.msg2_title_tv);
			mContentTv2=(TextView)v.findViewById(R.id.msg2_content_tv);
			
			mMsgInfoLayout3=(RelativeLayout)v.findViewById(R.id.system_msg_layout);
			mReadFlagImg3=(ImageView)v.findViewById(R.id.msg3_read_flag_img);
			mTitleTv3=(TextView)v.findViewById(R.id.msg3_title_tv);
			mContentTv3=(TextView)v.findViewById(R.id.msg3_content_tv);
			mDateTv3=(TextView)v.findViewById(R.id.msg3_date_tv);
			
			mOperateLayout=(RelativeLayout)v.findViewById(R.id.msg_operate_layout);
			mDealedTv=(TextView)v.findViewById(R.id.dealed_tv);
			mOperateBtnLayout=(LinearLayout)v.findViewById(R.id.msg_operate_btn_layout);
			mAgreeBtn=(TextView)v.findViewById(R.id.agree_btn);
			mIgnoreBtn=(TextView)v.findViewById(R.id.ignore_btn);
			
			FrescoDisplayUtils.setRoundRadius(mIcon, 10f);
		}
		public void setOnClickListener(int pos, ViewHolder mHolder){
			mAgreeBtn.setOnClickListener(new OnMsgClickListener(pos,mHolder));
			mIgnoreBtn.setOnClickListener(new OnMsgClickListener(pos,mHolder));
			mIcon.setOnClickListener(new OnMsgClickListener(pos, mHolder));
			mTitleTv1.setOnClickListener(new OnMsgClickListener(pos, mHolder));
			mTitleTv2.setOnClickListener(new OnMsgClickListener(pos, mHolder));
			mTitleTv3.setOnClickListener(new OnMsgClickListener(pos, mHolder));
			mContentTv3.setOnClickListener(new OnMsgClickListener(pos, mHolder));
		}
		public void setIcon(String imgUrl){
			FrescoDisplayUtils.displayImage(imgUrl, mIcon, R.drawable.sys_message_icon);
		}
		/**
		 * Each known type shows exactly one of the three info layouts. Any other type falls to
		 * default and hides all three info layouts.
		 */
		public void setTypeInfoAndDealFlag(MyMessageBean msg){
			int type=msg.getType();
			int status=msg.getStatus();
			// Must be set before the layouts are filled, because refreshMsgStatus and
			// updateMsgReadFlag compare against it with ==.
			mBoundMsg=msg;
			switch(type){
			case 1:
				mMsgInfoLayout1.setVisibility(View.VISIBLE);
				mMsgInfoLayout2.setVisibility(View.GONE);
				mMsgInfoLayout3.setVisibility(View.GONE);
				mTitleTv1.setText(msg.getTitle());
				mContentTv1.setText(msg.getContent());
				mDesTv1.setText(msg.getRemark());
				break;
			case 2:
				mMsgInfoLayout2.setVisibility(View.VISIBLE);
				mMsgInfoLayout1.setVisibility(View.GONE);
				mMsgInfoLayout3.setVisibility(View.GONE);
				mTitleTv2.setText(msg.getTitle());
				mContentTv2.setText(msg.getContent());
				break;
			case 3:
				mMsgInfoLayout3.setVisibility(View.VISIBLE);
				mMsgInfoLayout1.setVisibility(View.GONE);
				mMsgInfoLayout2.setVisibility(View.GONE);
				mTitleTv3.setText(msg.getTitle());
				mContentTv3.setText(msg.getContent());
				mDateTv3.setText(msg.getDate());
				// Only a read flag of exactly 1 hides the unread marker; 0 or any other value
				// shows it.
				if(msg.getReadFlag()==1){
					mReadFlagImg3.setVisibility(View.GONE);
				}else{
					mReadFlagImg3.setVisibility(View.VISIBLE);
				}
				break;
			default:
				mMsgInfoLayout1.setVisibility(View.GONE);
				mMsgInfoLayout2.setVisibility(View.GONE);
				mMsgInfoLayout3.setVisibility(View.GONE);
				break;
			}
			// Only type 3 hides the operate area; types 1, 2 and any unrecognised type fall to the
			// else branch.
			if(type == 3){
				//系统推送都为已经操作了
				mOperateLayout.setVisibility(View.GONE);
			}else{
				//type 0,1,2
				mOperateLayout.setVisibility(View.VISIBLE);
				// Status 0 shows the agree and ignore buttons. refreshMsgStatus stores 1 or 2, so
				// the row then shows the description text on every later bind.
				if(status==0){
					//未处理
					mDealedTv.setVisibility(View.GONE);
					mOperateBtnLayout.setVisibility(View.VISIBLE);
					mAgreeBtn.setText(msg.getYesBtnDes());
					mIgnoreBtn.setText(msg.getNoBtnDes());
				}else{
					//已经操作(已同意、已忽略)
					mDealedTv.setVisibility(View.VISIBLE);
					mOperateBtnLayout.setVisibility(View.GONE);
					mDealedTv.setText(msg.getDescription());
				}
			}
		}
	}
	
	/**
	 * One instance per clickable view. It holds the position, not the bean, and looks up the bean
	 * in mDatas when the click happens.
	 */
	private class OnMsgClickListener implements View.OnClickListener{
		int pos;
		ViewHolder mHolder;
		/**
		 * Set on each click and read by the network callbacks, which update this bean rather than
		 * looking it up again by position.
		 */
		MyMessageBean mMsg;
		public OnMsgClickListener(int _pos, ViewHolder holder){
			pos=_pos;
			mHolder=holder;
		}
		@Override
		public void onClick(View v) {
			// If the list was replaced since binding, pos indexes the new list, so the clicked row
			// and the bean used may differ.
			MyMessageBean msg=mDatas.get(pos);
			mMsg=msg;
			int type=msg.getType();
			switch(v.getId()){
			case R.id.agree_btn:
				if(type==1){
					//添加好友
					agreeAddfriend(msg.getFriendID());
				}else{
					//打赏好友的请求
					agreeRewardfriend(msg);
				}
				break;
			case R.id.ignore_btn:
				if(type==1){
					//忽略添加好友
					ignoreAddfriend(msg.getFriendID());
				}else{
					//忽略打赏好友的请求
					ignoreRewardfriend(msg.getMsgID());
				}
				break;
			case R.id.msg_icon:
				// Only types 1 and 2 have a friend to open; other types ignore icon clicks.
				if(type!=1&&type!=2){
					break;
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("ID", mDatas.get(pos).getFriendID());
					Intent mIntent=new Intent(mContext, PersonalPageActivity.class);
					mIntent.putExtras(bundle);
					goToActivity(mIntent);
				}
				break;
			case R.id.msg1_title_tv:
			case R.id.msg2_title_tv:
				{
					Bundle bundle=new Bundle();
					bundle.putString("ID", mDatas.get(pos).getFriendID());
					Intent mIntent=new Intent(mContext, PersonalPageActivity.class);
					mIntent.putExtras(bundle);
					goToActivity(mIntent);
				}
				break;
			case R.id.msg3_title_tv:
			case R.id.msg3_content_tv:
				//系统消息
				Intent mIntent = new Intent(mContext, MessageDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("MSG_ID", msg.getMsgID());
				bundle.putInt("FROM", 1);
				mIntent.putExtras(bundle);
				goToActivity(mIntent);
				// The detail screen opens regardless; the read request is sent only when the flag
				// is 0.
				if(msg.getReadFlag()==0){
					updateMsgReadFlag(msg.getMsgID());
				}
				break;
			}
		}
			
		private void agreeAddfriend(String friendId){
			mFriendsProtocol.requestData(mContext, mFriendsProtocol.getAddUrl(), mFriendsProtocol.getAddParams(friendId), new ProtocolAbs.OnRespnseListener() {
				@Override
				public void onResponse(boolean success, String result) {
					if(success){
						//更新消息
						refreshMsgStatus(1,"已同意");
					}else{
						showToastShort2s(mFriendsProtocol.getResaultMsg(result));
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					// With no network response (for example a timeout), nothing is shown to the
					// user.
					if(error.networkResponse!=null){
						showToastShort2s(new String(error.networkResponse.data));
					}
				}
			});
		}
		private void agreeRewardfriend(final MyMessageBean msg){
			// isRewarding blocks a second request for the same bean while one is pending. Both
			// callbacks clear it, so a failure does not leave the button dead.
			if(!msg.isRewarding()){
				msg.setIsRewarding(true);
				mFriendsProtocol.requestData(mContext, mFriendsProtocol.getTestFriendUrl(), mFriendsProtocol.getTestFriendParams(msg.getFriendID()), new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean success, String result) {
						msg.setIsRewarding(false);
						if(success){
							Intent mIntent = new Intent(mContext, HairWalfareActivity.class);
							Bundle bundle=new Bundle();
							// FROM 2 and the message and friend IDs are passed so the opened
							// screen knows it was reached from a reward request.
							bundle.putInt("FROM", 2);
							bundle.putString("MSG_ID", msg.getMsgID());
							bundle.putString("FRIEND_ID", msg.getFriendID());
							mIntent.putExtras(bundle);
							goToActivity(mIntent);
						}else{
							// A failed friend check is reported with a fixed message instead of
							// the server text.
							showToastShort2s("该用户已不是您的好友，不能打赏");
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						msg.setIsRewarding(false);
						if(error.networkResponse!=null){
							showToastShort2s(new String(error.networkResponse.data));
						}
					}
				});
			}
		}
		private void ignoreAddfriend(String friendId){
			mFriendsProtocol.requestData(mContext, mFriendsProtocol.getIgnoreUrl(), mFriendsProtocol.getIgnoreParams(friendId), new ProtocolAbs.OnRespnseListener() {
				@Override
				public void onResponse(boolean success, String result) {
					if(success){
						//更新消息
						refreshMsgStatus(2,"已忽略");
					}else{
						showToastShort2s(mFriendsProtocol.getResaultMsg(result));
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					if(error.networkResponse!=null){
						showToastShort2s(new String(error.networkResponse.data));
					}
				}
			});
		}
		private void ignoreRewardfriend(String msgId){
			// The path is passed as a literal here, while the friend requests take their URL from
			// FriendsProtocol getters.
			mMyMessageProtocol.requestData(mContext, "/gang/ignoreCable", mMyMessageProtocol.getIgnoreCableParams(mContext, msgId), new ProtocolAbs.OnRespnseListener() {
				@Override
				public void onResponse(boolean success, String result) {
					if(success){
						//更新消息
						refreshMsgStatus(2,"已忽略");
					}else{
						showToastShort2s(mFriendsProtocol.getResaultMsg(result));
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					if(error.networkResponse!=null){
						showToastShort2s(new String(error.networkResponse.data));
					}
				}
			});
		}
		/**
		 * On success the bean is marked read and, if the holder still shows it, the unread marker
		 * is hidden straight on the holder, without notifyDataSetChanged. Removing and reinserting
		 * at the same index keeps the list size and order unchanged.
		 */
		private void updateMsgReadFlag(String msgId){
			mMyMessageProtocol.requestData(mContext, "/message/read", mMyMessageProtocol.getSetMsgReadParams(mContext, msgId), new ProtocolAbs.OnRespnseListener() {
				@Override
				public void onResponse(boolean success, String result) {
					if(success){
						MyMessageBean bean=mMsg;
						bean.setReadFlag(1);
						int idx=mDatas.indexOf(bean);
						if(idx>=0){
							mDatas.remove(idx);
							mDatas.add(idx, bean);
						}
						if(mHolder.mBoundMsg==bean){
							mHolder.mReadFlagImg3.setVisibility(View.GONE);
						}
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					// String.valueOf turns a null error message into the text "null" instead of
					// throwing.
					Log.d("MyMessageListAdapter", String.valueOf(error.getMessage()));
				}
			});
		}
		/**
		 * Writes the outcome into the bean itself so the dealt text survives scrolling. Emptying
		 * the button labels means a rebind with status 0 would show blank buttons.
		 */
		private void refreshMsgStatus(int status, String des){
			MyMessageBean bean=mMsg;
			bean.setStatus(status);
			bean.setDescription(des);
			bean.setYesBtnDes("");
			bean.setNoBtnDes("");
			// indexOf uses equals. If the bean is no longer in the list, for example after
			// updateListView swapped lists, idx is -1 and the list is left untouched.
			int idx=mDatas.indexOf(bean);
			if(idx>=0){
				mDatas.remove(idx);
				mDatas.add(idx, bean);
			}
			// If the holder has been recycled for another row, only the bean changes;
			// setTypeInfoAndDealFlag shows the new status the next time this bean is bound.
			if(mHolder.mBoundMsg==bean){
				mHolder.mDealedTv.setText(des);
				mHolder.mDealedTv.setVisibility(View.VISIBLE);
				mHolder.mOperateBtnLayout.setVisibility(View.GONE);
			}
		}
	}
}
