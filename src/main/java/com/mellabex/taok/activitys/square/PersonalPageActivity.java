/*
 * Shows one member's profile page, a paged list of their items, a friend add/delete button and a
 * popup of friend operations. The member is named by the "ID" extra read in bindData. request()
 * fires the profile and first-page requests together, and mRequestCount counts them down so the
 * loading indicator stops only after both reply. onResume checks friendship and reloads page 1
 * when logged in, and each friendship reply sets mCurrFLAG and rebuilds the button through
 * setButtonAdd. Pulling to load asks for the next page of 10 while mTotalData shows more rows
 * remain.
 */
package com.mellabex.taok.activitys.square;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.money.ImagePreViewActivity;
import com.mellabex.taok.adapters.PersonalPageAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.PersonalInfoItem;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.manager.FriendOpr;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.FriendsProtocol;
import com.mellabex.taok.protocols.junto.PersonalInfoProtocol;
import com.mellabex.taok.protocols.square.PersonalSquareListProtocol;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoginDialog;
import com.mellabex.taok.widgets.dialog.OperWindow;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OperWindow listener, so each popup choice runs one of the on* callbacks below
 * against mMemberId.
 */
public class PersonalPageActivity extends BaseActivity implements OperWindow.OnOperatListener {

	private TopBar mTopBar;

	private FrescoImageView mAvatar;
	private FlowLayout mFlowLayout;

	private TextView mTag;

	private TextView mCrash;

	private TextView mSign;

	private TextView mRed;

	private Button mAdd;

	private ImageView mIvTab;

	private ImageView mIvOpr;

	private RelativeLayout mLabLayout;

	private List<String> mTabs = new ArrayList<String>();

	private PullToRefreshListView mPullToRefresh;
	private ListView mListView;

	/**
	 * Member whose page is shown, taken from the "ID" intent extra and passed to every request and
	 * friend operation.
	 */
	private String mMemberId;

	/**
	 * True when the shown member is the logged-in one; the adapter also receives it.
	 */
	private boolean isMinePage;

	private PersonalPageAdapter mAdapter;
	private List<PersonalInfoItem> mListData = new ArrayList<PersonalInfoItem>();

	/**
	 * Button states: FLAG_ADD offers "add friend", FLAG_DEL offers "delete friend" and shows the
	 * operations icon.
	 */
	private static final int FLAG_ADD = 0;
	private static final int FLAG_DEL = 1;
	private int mCurrFLAG = FLAG_ADD;

	/**
	 * Total row count reported by the list server; with 10 rows a page, more pages remain while
	 * mTotalData > pageIndex * 10.
	 */
	private int mTotalData;
	/**
	 * One-based number of the last page requested.
	 */
	private int pageIndex;
	private OperWindow mOprWindow;

	/**
	 * Replies still awaited from the paired requests started in request(); stopLoading runs when
	 * it reaches exactly zero.
	 */
	private int mRequestCount = 2;

	private PersonalInfoProtocol mPInfoProtocol;

	private FriendsProtocol mIsFriendProtocol;

	private PersonalSquareListProtocol mPersonalProtocol;

	private LoginDialog mLoginDialog;

	/**
	 * Avatar address from the last profile reply; an avatar tap opens a preview only once this is
	 * non-empty.
	 */
	private String mImagUrl;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.activity_personal_page);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.personalPage_topBar);
		mAvatar = (FrescoImageView) findViewById(R.id.personalPage_avatar);
		mFlowLayout = (FlowLayout) findViewById(R.id.personalPage_FlowLayout);
		mTag = (TextView) findViewById(R.id.personalPage_tag);
		mCrash = (TextView) findViewById(R.id.personalPage_crash);
		mSign = (TextView) findViewById(R.id.personalPage_content);
		mRed = (TextView) findViewById(R.id.personalPage_red);
		mAdd = (Button) findViewById(R.id.personalPage_add);
		mIvTab = (ImageView) findViewById(R.id.personalPage_edit_tab);
		mIvOpr = (ImageView) findViewById(R.id.personalPage_opera);

		mLabLayout = (RelativeLayout) findViewById(R.id.personalPage_sigLayout);

		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.personalPage_listview);
		mListView = mPullToRefresh.getListView();
		mPullToRefresh.setHeaderShown(false);
		mPullToRefresh.setAudoMode(true);
		ViewUtils.configSquareListView(mListView);

		// Rounds the avatar corners to a 10-unit radius.
		FrescoDisplayUtils.setRoundRadius(mAvatar, 10.0F);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTopBar.clearMemory();
		mIvOpr.setImageDrawable(null);
		mIvTab.setImageDrawable(null);

		System.gc();

	}

	/**
	 * Restyles mAdd for mCurrFLAG and attaches a fresh click listener, replacing the previous one,
	 * so call it after every state change. Both branches send a logged-out user to the login
	 * dialog first.
	 */
	void setButtonAdd() {
		switch (mCurrFLAG) {
		case FLAG_ADD:
			mAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_submit_button_bg));
			mAdd.setTextColor(Color.WHITE);
			mAdd.setText("+加好友");
			mIvOpr.setVisibility(View.GONE);

			mAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!BaseApplication.hasLogined) {
						mLoginDialog = new LoginDialog(PersonalPageActivity.this);
						mLoginDialog.show();
					} else {
						new SimpleDialog(PersonalPageActivity.this.getActivity(), "添加TA为好友", "跟TA说点啥吧", "取消", "发送", null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog hands back the typed remark as the clicked view's
								// tag.
								String remark = v.getTag().toString();
								requestAddFriend(mMemberId, remark);
							}
						}, 2).show();
					}
				}
			});
			break;
		case FLAG_DEL:
			mAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_button_bg_unfocus));
			mAdd.setTextColor(Color.parseColor("#FFAEAEAE"));
			mAdd.setText("删除好友");
			mIvOpr.setVisibility(View.VISIBLE);

			mAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!BaseApplication.hasLogined) {
						mLoginDialog = new LoginDialog(PersonalPageActivity.this);
						mLoginDialog.show();
					} else {
						new SimpleDialog(PersonalPageActivity.this.getActivity(), "确定删除？", null, "取消", "确定", null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								requestDelFriend(mMemberId);
							}
						}, 0).show();
					}
				}
			});
			break;
		}
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});

		mPullToRefresh.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {

			@Override
			public void onLoad() {
				// Example: mTotalData 25 and pageIndex 2 gives 25 > 20, so page 3 is requested; at
				// page 3, 25 > 30 fails and only the "already at the bottom" toast appears.
				if (mTotalData > pageIndex * 10) {
					pageIndex++;
					requestInfoList(mMemberId);
				} else {
					showToast2s(PersonalPageActivity.this, "已经到底啦");
				}
			}
		});

		mIvOpr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built on first tap and reused; each tap toggles it.
				if (mOprWindow == null) {
					mOprWindow = new OperWindow(PersonalPageActivity.this, PersonalPageActivity.this);
					mOprWindow.setBackground(mResource.getDrawable(R.drawable.pop_bg_up_right));
				}
				if (mOprWindow.isShowing()) {
					mOprWindow.dismiss();
				} else {
					mOprWindow.showAsDown(mIvOpr);
				}
			}
		});

		mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mImagUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", mImagUrl);
					bundle.putInt("flag", 0);
					startActivity(PersonalPageActivity.this, ImagePreViewActivity.class, bundle);
				}
			}
		});

	}

	@Override
	protected void bindData() {
		mMemberId = getIntent().getExtras().getString("ID");

		// Compares against the logged-in member id held by the application.
		if (mMemberId.equals(mApplication.mMemberId)) {
			isMinePage = true;
		} else {
			isMinePage = false;
		}

		if (isMinePage) {
			mAdd.setVisibility(View.GONE);
			mIvOpr.setVisibility(View.GONE);
		}

		// Starts in the add state until requestIsFriend replies.
		mCurrFLAG = FLAG_ADD;
		setButtonAdd();
	}

	/**
	 * Fills the header from a profile reply. Blank nickname, avatar or rank leave the title and
	 * image unchanged, and a blank rank hides the tag view.
	 */
	void setInfoLayout(UClient client) {
		if (!TextUtils.isEmpty(client.getNickName())) {
			mTopBar.setTitle(client.getNickName());
		}

		if (!TextUtils.isEmpty(client.getAvatarUrl())) {
			FrescoDisplayUtils.displayImage(client.getAvatarUrl(), mAvatar);
		}
		if (!TextUtils.isEmpty(client.getRank())) {
			mTag.setVisibility(View.VISIBLE);
			mTag.setText(client.getRank());
		} else {
			mTag.setVisibility(View.GONE);
		}

		mCrash.setText("现金  " + client.getCrash());
		mRed.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(client.getSignature())) {
			mSign.setText(client.getSignature());
		} else {
			mSign.setVisibility(View.GONE);
		}

		// Each label becomes a text view in the flow layout; with no labels, the layout and its
		// edit icon are hidden.
		List<LabelBean> mTabData = client.getTabs();
		if (mTabData != null && mTabData.size() > 0) {
			for (LabelBean label : mTabData) {
				ViewUtils.addTextView(this, label.getName(), mFlowLayout, false, null);
			}
		} else {
			mFlowLayout.setVisibility(View.GONE);
			mIvTab.setVisibility(View.GONE);
		}

		// With neither signature nor labels, the whole signature block is hidden.
		if (TextUtils.isEmpty(client.getSignature()) && (mTabData == null || mTabData.size() == 0)) {
			mLabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called once per reply of the counted requests; the count must be reset before a new pair
	 * starts.
	 */
	void dismissIfNecessary() {
		mRequestCount--;
		if (mRequestCount == 0) {
			stopLoading();
		}
	}

	/**
	 * Hides the load footer once requested pages cover the total, e.g. 25 rows at page 3 since 25
	 * <= 30.
	 */
	void hideFooterIfNeed() {
		if (mTotalData <= pageIndex * 10) {
			mPullToRefresh.setFooterShown(false);
		}
	}

	/**
	 * Page 1 is not a footer load, so only later pages end the footer's loading state.
	 */
	void loadingCompleted(int pageIndex) {
		if (pageIndex > 1) {
			mPullToRefresh.loadComplete();
		}
	}

	/**
	 * Builds a new adapter, so a page-1 reply replaces the whole list instead of appending.
	 */
	void bindAdapter(List<PersonalInfoItem> data) {
		mAdapter = new PersonalPageAdapter(this, mMemberId, data, isMinePage);
		mListView.setAdapter(mAdapter);
		mAdapter.setActivity(this);
	}

	void notifyAdapter(List<PersonalInfoItem> data) {
		mAdapter.notifyDataSetChanged(data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logged in, the page reloads friendship and page 1 on every resume; logged out, it falls
		// back to the add button.
		if (BaseApplication.hasLogined) {
			requestIsFriend(mMemberId);
			pageIndex = 1;
			requestInfoList(mMemberId);
		} else {
			mCurrFLAG = FLAG_ADD;
			setButtonAdd();
		}
	}

	@Override
	protected void request() {
		// Resets the counter for the two requests below, each of which calls dismissIfNecessary
		// once on reply or error.
		mRequestCount = 2;
		pageIndex = 1;
		startLoading(this);
		requestPInfo(mMemberId);
		requestInfoList(mMemberId);
	}

	synchronized void requestPInfo(String id) {

		if (mPInfoProtocol == null) {
			mPInfoProtocol = new PersonalInfoProtocol();
		}

		mPInfoProtocol.requestData(this, mPInfoProtocol.getUrl(), mPInfoProtocol.getParams(id), new ProtocolAbs.OnRespnseListener() {

			@Override
			public void onResponse(boolean success, String result) {
				// A parsed profile sets mImagUrl before the layout is filled, which enables the
				// avatar preview.
				if (success) {
					UClient uclient = mPInfoProtocol.parse(result);
					if (uclient != null) {
						mImagUrl = uclient.getAvatarUrl();
						setInfoLayout(uclient);
					}
				} else {
					showToast2s(PersonalPageActivity.this, mPInfoProtocol.getResultMsg());
				}
				// Runs on both outcomes so a failed profile still counts down.
				dismissIfNecessary();
			}
		}, new ProtocolAbs.OnErrorListener() {

			@Override
			public void onError(VolleyError error) {
				// errors without a server response (e.g. no connection) carry no body
				if (error.networkResponse != null) {
					showToast2s(PersonalPageActivity.this, new String(error.networkResponse.data));
				}
				dismissIfNecessary();
			}
		});
	}

	synchronized void requestIsFriend(String id) {
		if (mIsFriendProtocol == null) {
			mIsFriendProtocol = new FriendsProtocol();
		}
		mIsFriendProtocol.requestData(this, mIsFriendProtocol.getTestFriendUrl(), mIsFriendProtocol.getTestFriendParams(id),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						// "0000" means already friends, so delete is offered; "0001" means not
						// friends, so add is offered; any other code only shows the server's
						// message.
						String errCode = mIsFriendProtocol.getResaultCode(result);
						if (errCode.equals("0000")) {
							mCurrFLAG = FLAG_DEL;
							setButtonAdd();
						} else if (errCode.equals("0001")) {
							mCurrFLAG = FLAG_ADD;
							setButtonAdd();
						} else {
							showToast2s(PersonalPageActivity.this, mIsFriendProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse != null) {
							showToast2s(PersonalPageActivity.this, new String(error.networkResponse.data));
						}
					}
				});
	}

	synchronized void requestInfoList(String id) {
		if (mPersonalProtocol == null) {
			mPersonalProtocol = new PersonalSquareListProtocol();
		}
		mPersonalProtocol.requestData(this, mPersonalProtocol.getUrl(), mPersonalProtocol.getParams(id, pageIndex),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if (success) {
							List<PersonalInfoItem> mTemp = mPersonalProtocol.parse(result);
							mTotalData = mPersonalProtocol.getDataTotal(result);
							// Page 1 replaces the list; later pages append only non-empty results.
							if (pageIndex <= 1) {
								mListData = mTemp;
								bindAdapter(mListData);
							} else {
								if (mTemp != null && mTemp.size() > 0) {
									mListData.addAll(mTemp);
									notifyAdapter(mListData);
								}
							}
							hideFooterIfNeed();
						} else {
							showToast2s(PersonalPageActivity.this, mPersonalProtocol.getResaultMsg(result));
						}
						dismissIfNecessary();
						// Called on both success and error so a footer load in progress always
						// ends. A failed later page is asked for again on the next pull.
						loadingCompleted(pageIndex);
						// Only a failed later page is rolled back; page 1 stays at 1.
						if (!success && pageIndex > 1)
							pageIndex--;
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse != null) {
							showToast2s(PersonalPageActivity.this, new String(error.networkResponse.data));
						}
						dismissIfNecessary();
						loadingCompleted(pageIndex);
						// Example: a pull raised pageIndex from 2 to 3 and the request failed, so
						// it returns to 2 and the next pull asks for page 3 again.
						if (pageIndex > 1)
							pageIndex--;
					}
				});
	}

	synchronized void requestAddFriend(String friendId, String remark) {
		if (mIsFriendProtocol == null) {
			mIsFriendProtocol = new FriendsProtocol();
		}
		mIsFriendProtocol.requestData(this, mIsFriendProtocol.getApplyUrl(), mIsFriendProtocol.getApplyParams(friendId, remark),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						String errCode = mIsFriendProtocol.getResaultCode(result);
						if (errCode.equals("0000")) {
							// After a successful apply, 0 means the friendship took effect at once
							// and 1 means it awaits the other side's approval; other values show
							// nothing.
							int isNeed = mIsFriendProtocol.getApplyPermission(result);
							switch (isNeed) {
							case 0:
								showToast2s(PersonalPageActivity.this, "添加成功");
								// Flags the application that friend data changed so other screens
								// can reload it.
								mApplication.isNeedRefresh = true;
								mCurrFLAG = FLAG_DEL;
								setButtonAdd();
								break;
							case 1:
								showToast2s(PersonalPageActivity.this, "发送成功，等待对方验证");
								break;
							}
						} else if (errCode.equals("0001")) {
							showToast2s(PersonalPageActivity.this, "发送失败");
						} else {
							showToast2s(PersonalPageActivity.this, mIsFriendProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse != null) {
							showToast2s(PersonalPageActivity.this, new String(error.networkResponse.data));
						}
					}
				});
	}

	synchronized void requestDelFriend(String friendId) {
		if (mIsFriendProtocol == null) {
			mIsFriendProtocol = new FriendsProtocol();
		}
		mIsFriendProtocol.requestData(this, mIsFriendProtocol.getDelUrl(), mIsFriendProtocol.getDelParams(friendId),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						String errCode = mIsFriendProtocol.getResaultCode(result);
						if (errCode.equals("0000")) {
							showToast2s(PersonalPageActivity.this, "删除成功");
							// Back to the add state after a confirmed delete, and the application
							// is flagged to refresh friend data.
							mCurrFLAG = FLAG_ADD;
							setButtonAdd();
							mApplication.isNeedRefresh = true;
						} else if (errCode.equals("0001")) {
							showToast2s(PersonalPageActivity.this, "删除失败");
						} else {
							showToast2s(PersonalPageActivity.this, mIsFriendProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse != null) {
							showToast2s(PersonalPageActivity.this, new String(error.networkResponse.data));
						}
					}
				});
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onPirate() {
		// The popup's operations each hand the shown member's id to FriendOpr.
		FriendOpr.robbery(this, mMemberId);
	}

	@Override
	public void onReward() {
		Bundle bundle = new Bundle();
		// FROM is set to 3 and the shown member is passed on as the target.
		bundle.putInt("FROM", 3);
		bundle.putString("ID", mMemberId);
		startActivity(this, HairWalfareActivity.class, bundle);
	}

	@Override
	public void onCabble() {
		FriendOpr.cabble(this, mMemberId);
	}

	@Override
	public void onPaise() {
		FriendOpr.praise(this, mMemberId);
	}

	@Override
	public void onCritize() {
		FriendOpr.critize(this, mMemberId);
	}

}
