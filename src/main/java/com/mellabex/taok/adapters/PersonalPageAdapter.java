/*
 * Binds the list on a user's personal page: each row shows a date, text and a horizontal gallery
 * of coupons and member cards, plus either a delete button (own page) or a menu button that opens
 * a shared like/report popup. The constructor builds that popup once through initMoreWindow, and a
 * menu tap records the row in mCurrentItem, which the popup entries then read. Gallery taps check
 * login, then post a grab request for a coupon or card, guarded by the item's isRobbing flag.
 * Like, unlike, delete and grab all go through SquareProtocol, and their callbacks patch mDatas in
 * place.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.my.CardOrCouponDetailActivity;
import com.mellabex.taok.activitys.square.InformActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.PersonalInfoItem;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.square.SquareProtocol;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.dialog.LoginDialog;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.dialog.SnatchWelfareResultDialog;
import com.mellabex.taok.widgets.view.HorizontalScrolledGallery;

import java.util.HashMap;
import java.util.List;

public class PersonalPageAdapter extends BaseListAdapter<PersonalInfoItem> {
	
	/**
	 * Popup state is built by initMoreWindow and dropped by clearCache; one popup is shared by
	 * every row.
	 */
	PopupWindow mWindow;
	View mPopupView;
	TextView mFav;
	TextView mReport;
	private ImageView mFavImg;
	private ImageView mReportImg;
	
	/**
	 * Stays -1 until a menu button is tapped; the popup entries index mDatas with it, so they rely
	 * on OnClickMoreListener having set it first.
	 */
	int mCurrentItem=-1;	//记录收藏、举报按钮的listview位置
	LoginDialog mLoginDialog;
	SquareProtocol mSquareProtocol;
	/**
	 * Holds the gallery adapter most recently created by setGallery; the grab callbacks push
	 * updated lists into it.
	 */
	PerPrefAdapter mAdapter;
	
	/**
	 * Compared with mOwnerId on a gallery tap, so grabbing only starts when the page belongs to
	 * someone else.
	 */
	String mMemberId;	//传入进来的正在查看的个人主页的用户id
	/**
	 * 用户自己的用户id
	 */
	String mOwnerId;	//用户自己的用户id
	
	Resources res;
	/**
	 * windowSize is {width, height} from ViewUtils.meatureView; location is the anchor position
	 * used to place the popup.
	 */
	int[] windowSize,location;
	
	//为true时表示是我的个人页面，此时隐藏菜单按钮并显示删除按钮
	boolean isMineInfo;
	
	boolean isRequesting=false;

	public PersonalPageAdapter(Context context,String memberId,List<PersonalInfoItem> datas,boolean ismine) {
		super(context, datas);
		mMemberId=memberId;
		isMineInfo=ismine;
		res=mContext.getResources();
		mSquareProtocol=new SquareProtocol();
		mOwnerId=BaseApplication.getInstance().mMemberId;
		// A null id becomes an empty string so that mOwnerId.equals(...) in the gallery handler
		// can be called without a null check.
		if (mOwnerId==null) {
			mOwnerId="";
		}
		
		// Built eagerly because showMoreWindow uses mWindow and windowSize directly, without
		// checking them.
		initMoreWindow();
	}
	
	/**
	 * Only drops references; initMoreWindow must run again before the next menu tap, because
	 * showMoreWindow dereferences mWindow.
	 */
	public void clearCache() {
		mPopupView=null;
		mWindow=null;
		windowSize=null;
		location=null;
	}
	
	/**
	 * One listener serves both the text and the icon of each entry, so tapping either one does the
	 * same thing.
	 */
	private void initPopupView() {
		mPopupView=mLayoutInflater.inflate(R.layout.popup_personal_page, null);
		mFav=(TextView) mPopupView.findViewById(R.id.popup_personal_page_fav);
		mReport=(TextView) mPopupView.findViewById(R.id.popup_personal_page_report);
		mFavImg=(ImageView) mPopupView.findViewById(R.id.popup_personal_page_fav_img);
		mReportImg=(ImageView) mPopupView.findViewById(R.id.popup_personal_page_report_img);
		
		OnMenuItemClickListener l=new OnMenuItemClickListener();
		mFav.setOnClickListener(l);
		mReport.setOnClickListener(l);
		mFavImg.setOnClickListener(l);
		mReportImg.setOnClickListener(l);
		
		// Puts the icons back to their defaults; setFavorite adjusts the like entry each time the
		// popup opens.
		initDrawablesLeft();
	}
	
	void initDrawablesLeft() {
		mFavImg.setImageResource(R.drawable.personal_page_fav);
		mReportImg.setImageResource(R.drawable.personal_page_report);
	}
	
	/**
	 * 根据活动是否被用户收藏来设置按钮
	 * @param type 0--喜欢;1--厌烦;
	 */
	private void setFavorite(int type) {
		// The label offers the action a tap will perform: 0 (not liked) offers liking, 1 (liked)
		// offers undoing it, matching the like/unlike choice in OnMenuItemClickListener. Any other
		// value leaves the label and icon as they were.
		switch (type) {
		case 0:
			mFav.setText("喜欢");
			mFavImg.setImageResource(R.drawable.personal_page_fav);
			break;
		case 1:
			mFav.setText("厌烦");
			mFavImg.setImageResource(R.drawable.personal_page_tired);
			break;
		}
	}
	
	/**
	 * Kept in the row's tag; every bind calls all of its setters, because recycled rows still
	 * carry the previous item's state.
	 */
	class PersonalPageHolder {
		TextView mDate;
		TextView mContent;
		TextView mDel;
		HorizontalScrolledGallery mGallery;
		ImageView mMenu;
		
		public PersonalPageHolder(View v) {
			mDate=(TextView) v.findViewById(R.id.adapter_personalPage_date);
			mContent=(TextView) v.findViewById(R.id.adapter_personalPage_content);
			mDel=(TextView) v.findViewById(R.id.adapter_personalPage_del);
			mGallery=(HorizontalScrolledGallery) v.findViewById(R.id.adapter_personalPage_gridview);
			mMenu=(ImageView) v.findViewById(R.id.adapter_personalPage_menu);
		}
		
		public void setDate(String date) {
			if (!TextUtils.isEmpty(date))
				mDate.setText(date);
			else
				mDate.setText("");
		}
		
		public void setContent(String content) {
			if (!TextUtils.isEmpty(content))
				mContent.setText(content);
			else
				mContent.setText("");
		}
		
		/**
		 * A fresh listener holding the current position is attached on each bind, so a recycled
		 * row never acts on its old item.
		 */
		public void setOnMenuClickListener(int pos) {
			if (isMineInfo) {
				mMenu.setVisibility(View.GONE);
			} else {
				mMenu.setVisibility(View.VISIBLE);
				mMenu.setOnClickListener(new OnClickMoreListener(pos));
			}
		}
		
		public void setOnDelete(int pos) {
			if (isMineInfo) {
				mDel.setVisibility(View.VISIBLE);
				mDel.setOnClickListener(new OnDeleteListener(pos));
			} else {
				mDel.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Creates a new PerPrefAdapter on every bind and overwrites the shared mAdapter; the row
		 * position goes to the click listener so it can find the item.
		 */
		public void setGallery(List<PrefBean> data,int pos) {
			if (data!=null && data.size()>0) {
				mGallery.setVisibility(View.VISIBLE);
				mAdapter=new PerPrefAdapter(mContext, data);
				mGallery.initDatas(mAdapter);
				mGallery.setOnItemClickListener(new OnGridItemClickListener(pos));
			} else {
				mGallery.setVisibility(View.GONE);
			}
		}
		
		
		
		/**
		 * position is the row in mDatas; the pos passed to onClick is the index inside that row's
		 * prefs list.
		 */
		class OnGridItemClickListener implements HorizontalScrolledGallery.OnItemClickListener {
			
			/**
			 * 表示的是所选择的item所在的mDatas中的id位置
			 */
			int position;
			
			public OnGridItemClickListener(int pos) {
				this.position=pos;
			}

			@Override
			public void onClick(View view,int pos) {
				Log.e("", "你点击了优惠列表的第" + position + "栏的第 " + pos + "项");
				
				// When not logged in, isLogin shows a prompt and returns false, so the tap does
				// nothing else.
				if (isLogin()) {
					PrefBean bean=mDatas.get(position).getPrefs().get(pos);
					// Only prefs not yet owned (hasExists != 1) and not expired (hasOutDate != 1)
					// can be grabbed.
					if (bean.getHasExists()!=1 && bean.getHasOutDate()!=1) {
						if (!bean.isRobbing() && !mOwnerId.equals(mMemberId)) { //bean.isRobbing() 为真表示在抢卡或者抢券操作中，不能重复进行
							// The flag is set before the request and cleared in both the response
							// and error callbacks; a second tap while a request is in flight fails
							// the isRobbing check.
							mDatas.get(position).getPrefs().get(pos).setIsRobbing(true);
							switch (bean.getType()) {
							case 1:	//优惠券
								robCouponOperate(mDatas.get(position).getActId(), bean,position,pos);
								break;
							case 2:	//会员卡
								robCardOperate(mDatas.get(position).getActId(), bean,position,pos);
								break;
							}
						}
					}
				}
			}
			
		}
		
	}
	
	class OnMenuItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The icon id and the text id of the same entry share a case.
			switch (v.getId()) {
			case R.id.popup_personal_page_fav_img:	//喜欢、不喜欢
			case R.id.popup_personal_page_fav:	//喜欢、不喜欢
				if (BaseApplication.getInstance().hasLogined) {
					// The row chosen by the last menu tap decides the call: liked 0 calls like,
					// liked 1 calls unlike.
					int type=mDatas.get(mCurrentItem).getLiked();
					switch (type) {
					case 0:	//喜欢
						like(mDatas.get(mCurrentItem).getActId());
						break;
					case 1:	//厌烦
						unlike(mDatas.get(mCurrentItem).getActId());
						break;
					}
				} else {
					// The login dialog is created lazily and reused for later taps.
					if (mLoginDialog==null) {
						mLoginDialog=new LoginDialog(mActivity);
					}
					mLoginDialog.show();
				}
				break;
			case R.id.popup_personal_page_report_img:	//举报
			case R.id.popup_personal_page_report:	//举报
				if (BaseApplication.getInstance().hasLogined) {
					//举报页面
					HashMap<String, String> params=new HashMap<String, String>();
					// The report screen gets the activity id under the key "ID".
					params.put("ID", mDatas.get(mCurrentItem).getActId());
					goToActivity(InformActivity.class, params);
				} else {
					if (mLoginDialog==null) {
						mLoginDialog=new LoginDialog(mActivity);
					}
					mLoginDialog.show();
				}
				break;
			default:
				break;
			}
			// The popup closes after any entry tap, including when only the login dialog was
			// shown.
			if (null!=mWindow && mWindow.isShowing()) {
				mWindow.dismiss();
			}
		}
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalPageHolder mHolder;
		if (convertView==null) {
			// Inflated only when there is no recycled view; otherwise the holder is taken from the
			// tag.
			convertView=mLayoutInflater.inflate(R.layout.adapter_personal_page, null);
			mHolder=new PersonalPageHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder=(PersonalPageHolder) convertView.getTag();
		}
		
		mHolder.setDate(mDatas.get(position).getAddTime());
		mHolder.setContent(mDatas.get(position).getContent());

		// isMineInfo decides which control shows: on one's own page only delete is visible,
		// otherwise only the menu.
		mHolder.setOnMenuClickListener(position);
		mHolder.setOnDelete(position);
		mHolder.setGallery(mDatas.get(position).getPrefs(),position);
		
		return convertView;
	}
	
	/**
	 * 初始化更多选项菜单出现的窗口
	 */
	void initMoreWindow() {
		// The popup view is inflated and measured only when nothing is cached, but a new
		// PopupWindow is created on every call.
		if (null==mPopupView) {
			initPopupView();
		}
		if (windowSize==null || windowSize.length<=0) {
			windowSize=ViewUtils.meatureView(mPopupView);
		}
		mWindow=new PopupWindow(mPopupView, windowSize[0], windowSize[1]);
		ViewUtils.configPopupWindow(mWindow,null);
	}
	
	/**
	 * @param v
	 * @param liked 喜欢 0--不喜欢;1--喜欢
	 */
	void showMoreWindow(View v,int liked) {
		// Tapping any menu button while the popup is open just closes it.
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		} else {
			setFavorite(liked);
			
			location=ViewUtils.locateView(v);
			// Placed to the left of the anchor and roughly centred on it: anchor (600, 400) with a
			// 300x120 popup gives x = 600-300 = 300, y = 400-60+45 = 385.
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-windowSize[0], location[1]-windowSize[1]/2+45);
		}
	}
	
	/**
	 * 抢会员卡
	 * @param actId
	 * @param bean
	 */
	private void robCardOperate(String actId,final PrefBean bean, final int position,final int pos) {
		// Posts to "/square/getCard" with the activity id and card id from getRobCardParams.
		mSquareProtocol.requestData(PersonalPageAdapter.this.mContext,
				"/square/getCard",
				mSquareProtocol.getRobCardParams(mContext,actId,bean.getId()),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						//抢到卡之后取消抢券或抢卡的标志
						mDatas.get(position).getPrefs().get(pos).setIsRobbing(false);
						
						// The grabbed bean is put back at the same index with hasExists = 1, so
						// later taps fail the ownership check; the list goes to mAdapter and the
						// outer list is refreshed.
						if (success) {
							//更新list
							PersonalInfoItem tempMsg=mDatas.get(position);
							List<PrefBean> tempWelfareList=tempMsg.getPrefs();
							tempWelfareList.remove(pos);
							bean.setHasExists(1);
							tempWelfareList.add(pos, bean);
							mAdapter.updateListView(tempWelfareList);
							
							PersonalPageAdapter.this.notifyDataSetChanged();
							// The success dialog's button opens CardOrCouponDetailActivity with
							// the pref's type under "FROM" and its id under "ID".
							new SnatchWelfareResultDialog(PersonalPageAdapter.this.mContext,bean.getTitle(),new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent in=new Intent(PersonalPageAdapter.this.mContext, CardOrCouponDetailActivity.class);
									in.putExtra("FROM", bean.getType());
									in.putExtra("ID", bean.getId());
									goToActivity(in);
								}
							},0).show();
						} else {
							new SnatchWelfareResultDialog(PersonalPageAdapter.this.mContext,null,null,2).show();
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						//请求失败后取消抢券或抢卡的标志
						mDatas.get(position).getPrefs().get(pos).setIsRobbing(false);
						
						// A toast with the server's body appears only when the server answered;
						// errors without a response are silent.
						if (error.networkResponse!=null) {
							showToastShort2s(new String(error.networkResponse.data));
						}
					}
				});
		
	}
	
	/**
	 * 抢优惠券
	 * @param actId
	 * @param bean
	 */
	private void robCouponOperate(String actId, final PrefBean bean, final int position, final int pos) {
		// Same flow as robCardOperate but posts to "/square/getCoupon"; the success dialog gets 1
		// instead of 0 as its last argument.
		mSquareProtocol.requestData(PersonalPageAdapter.this.mContext,
				"/square/getCoupon",
				mSquareProtocol.getRobCouponParams(mContext,actId,bean.getId()),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						//抢到券之后取消抢券或抢卡的标志
						mDatas.get(position).getPrefs().get(pos).setIsRobbing(false);
						
						if (success) {
							//更新list
							PersonalInfoItem tempMsg=mDatas.get(position);
							List<PrefBean> tempWelfareList=tempMsg.getPrefs();
							tempWelfareList.remove(pos);
							bean.setHasExists(1);
							tempWelfareList.add(pos, bean);
							mAdapter.updateListView(tempWelfareList);
							
							PersonalPageAdapter.this.notifyDataSetChanged();
							new SnatchWelfareResultDialog(PersonalPageAdapter.this.mContext,bean.getTitle(),new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											Intent in=new Intent(PersonalPageAdapter.this.mContext, CardOrCouponDetailActivity.class);
											in.putExtra("FROM", bean.getType());
											in.putExtra("ID", bean.getId());
											goToActivity(in);
										}
									},1).show();
						} else {
							new SnatchWelfareResultDialog(PersonalPageAdapter.this.mContext,null,null,2).show();
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						//请求失败后取消抢券或抢卡的标志
						mDatas.get(position).getPrefs().get(pos).setIsRobbing(false);
						
						if (error.networkResponse!=null) {
							showToastShort2s(new String(error.networkResponse.data));
						}
					}
				});
	}
	
	/**
	 * Holds the row position bound in getView; a tap deletes that item using its actId and its
	 * type turned into a string.
	 */
	class OnDeleteListener implements View.OnClickListener {
		
		int pos;
		
		public OnDeleteListener(int pos) {
			this.pos=pos;
		}

		@Override
		public void onClick(View v) {
			Log.e("", "----个人主页中列表项：");
			Log.i("", "actId： "+mDatas.get(pos).getActId());
			Log.i("", "Type： "+mDatas.get(pos).getType());
			deleteAction(mDatas.get(pos).getActId(),mDatas.get(pos).getType()+"",pos);
		}
	}
	
	/**
	 * 喜欢操作
	 * @param actId
	 */
	private void like(String actId) {
		// The index is captured now, so a menu tap on another row before the response arrives
		// cannot redirect the update.
		final int index=mCurrentItem;
		mSquareProtocol.requestData(PersonalPageAdapter.this.mContext,
				"/favorite/addActionLike",
				mSquareProtocol.getAddSquareFavParams(mContext,actId),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if (success) {
							// Switches the popup label to its unlike state so that the next
							// opening shows the right action.
							setFavorite(1);
							
							PersonalInfoItem bean=mDatas.get(index);
							// Removing and re-adding at the same index keeps the item in place; no
							// refresh is needed because getView shows nothing from liked, which is
							// only read on the next menu tap.
							mDatas.remove(bean);
							bean.setLiked(1);
							mDatas.add(index, bean);
						} else {
							showToastShort2s(mSquareProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse!=null) {
							showToastShort2s(new String(error.networkResponse.data));
						}
					}
				});
	}
	
	/**
	 * 取消喜欢操作
	 * @param actId
	 */
	private void unlike(String actId) {
		// Mirror of like: posts to "/favorite/cancelActionLike" and sets liked back to 0 at the
		// captured index.
		final int index=mCurrentItem;
		mSquareProtocol.requestData(PersonalPageAdapter.this.mContext,
				"/favorite/cancelActionLike",
				mSquareProtocol.getCancelSquareFavParams(mContext,actId),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if (success) {
							setFavorite(0);
							
							PersonalInfoItem bean=mDatas.get(index);
							mDatas.remove(bean);
							bean.setLiked(0);
							mDatas.add(index, bean);
						} else {
							showToastShort2s(mSquareProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse!=null) {
							showToastShort2s(new String(error.networkResponse.data));
						}
					}
				});
	}
	
	/**
	 * 删除自己的活动
	 * @param actId
	 * @param type
	 */
	private void deleteAction(String actId,String type,final int position) {
		// The server message is shown as a toast on both success and failure; the row is removed
		// only on success.
		mSquareProtocol.requestData(PersonalPageAdapter.this.mContext,
				"/square/delAction",
				mSquareProtocol.getDelActionParams(mContext, actId, type),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						showToastShort2s(mSquareProtocol.getResaultMsg(result));
						
						if (success) {
							// position is the one captured at bind time; after removal the rows
							// below it shift up by one.
							mDatas.remove(position);
							PersonalPageAdapter.this.notifyDataSetChanged();
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse!=null) {
							showToastShort2s(new String(error.networkResponse.data));
						}
					}
				});
	}
	
	/**
	 * 判断是否登录
	 * @return
	 */
	private boolean isLogin() {
		// Returns false and shows a dialog whose confirm button opens LoginActivity with LoginFrom
		// set to "Activity_Finish"; the caller stops on false.
		boolean logined=false;
		if (BaseApplication.getInstance().hasLogined) {
			logined=true;
		} else {
			new SimpleDialog(PersonalPageAdapter.this.mContext, "您当前尚未登录，现在登录？", null, "取消", "去登录", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(PersonalPageAdapter.this.mContext, LoginActivity.class);
					intent.putExtra("LoginFrom", "Activity_Finish");
					goToActivity(intent);
				}
			},0).show();
		}
		return logined;
	}
	
	class OnClickMoreListener implements View.OnClickListener {
		
		int pos;
		
		public OnClickMoreListener(int pos) {
			this.pos=pos;
		}

		@Override
		public void onClick(View v) {
			// Opens or closes the popup with this row's liked state, then records the row for the
			// popup entries to use.
			showMoreWindow(v,mDatas.get(pos).getLiked());
			mCurrentItem=pos;
		}
		
	}
}
