/*
 * Runs the app's main screen: four bottom tabs swap lazily created fragments into one content
 * area, and a centre button opens a popup with four actions. A tab choice goes through change,
 * which moves the checked state and calls setCurrentPage to replace the shown fragment. The chosen
 * index is also kept on the application, so bindData can restore it. Tabs 2 and 3 and all four
 * popup actions need a login. Without one, loginFirst starts LoginActivity with a LoginFrom tag,
 * and onActivityResult uses that tag to open the tab or run the attend request, or puts back the
 * stored index on cancel. The centre icon rotates open before the popup shows and rotates back
 * when it is dismissed.
 */
package com.mellabex.taok.activitys.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.base.BaseFragment;
import com.mellabex.taok.fragments.JunToFragment;
import com.mellabex.taok.fragments.MoneyFragment;
import com.mellabex.taok.fragments.MyFragment;
import com.mellabex.taok.fragments.SquareFragment;
import com.mellabex.taok.manager.VersionManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.AttendProtocol;
import com.mellabex.taok.receivers.DoJPush;
import com.mellabex.taok.receivers.JPushData;
import com.mellabex.taok.widgets.dialog.CenterWindow;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.dialog.RegisterDialog;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.MenuItem;
import com.mellabex.taok.zxing.android.CaptureActivity;

public class MainActivity extends BaseActivity implements CenterWindow.OnOperationListener {
	public static final String LOGIN_RECEIVER_ACTION = "LoginResultNotify";
	/**
	 * Request code that marks results from LoginActivity; onActivityResult ignores every other
	 * code.
	 */
	private static final int LOGIN_REQUEST_CODE = 255 ;

	/**
	 * Bottom tabs in index order 0 to 3; getMenuItem maps an index to one of them.
	 */
	private MenuItem mItemA, mItemB, mItemC, mItemD;
	private ImageView mItemCenter;
	private RelativeLayout mBottom;

	/**
	 * Each tab fragment is created the first time setCurrentPage shows it and is reused after
	 * that, so a tab keeps its instance across switches until the exit dialog clears these fields.
	 */
	private MoneyFragment mMoney;// 理财
	private SquareFragment mSquare;// 广场
	private JunToFragment mJunto;// Junto
	private MyFragment mMy;// 我的

	/** 当前选中的底部Item */
	private int mCurrItem = -1;

	/** 标题 */
	private String[] mTitles;

	/** 中间按钮显示窗口 */
	CenterWindow mCenterWindow;

	/** 展开动画 */
	RotateAnimation mOpenAnim;
	/** 关闭动画 */
	RotateAnimation mCloseAnim;
	
	RegisterDialog mRegDialog;// 登记视图
	/** 登记协议 */
	AttendProtocol mAttendProtocol;

	private BaseFragment mLastFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	/**
	 * super is not called, so no view or fragment state goes into the bundle; after re-creation
	 * the tab comes from mApplication.currentPageIndex in bindData.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/** 不保存状态 */
	}

	@Override
	protected void initContentView() {
		mItemCenter = (ImageView) findViewById(R.id.main_menu_center);
		mItemA = (MenuItem) findViewById(R.id.main_menu_money);
		mItemB = (MenuItem) findViewById(R.id.main_menu_square);
		mItemC = (MenuItem) findViewById(R.id.main_menu_junto);
		mItemD = (MenuItem) findViewById(R.id.main_menu_my);
		mBottom = (RelativeLayout) findViewById(R.id.main_bottomMenu);
	}

	@Override
	protected void setEventListeners() {
		// One listener serves all five buttons and tells them apart by view id.
		OnMenuItemClickListener listener = new OnMenuItemClickListener();
		mItemA.setOnClickListener(listener);
		mItemB.setOnClickListener(listener);
		mItemC.setOnClickListener(listener);
		mItemD.setOnClickListener(listener);
		mItemCenter.setOnClickListener(listener);
	}

	@Override
	protected void bindData() {
		// The flag lives on the application, so the version check runs once per process even when
		// MainActivity is created again.
		if (!mApplication.isShowingUpdate) {
			VersionManager.executeVersionCheck(this);
			mApplication.isShowingUpdate = true;
		}
		
		// Titles are stored in tab index order 0 to 3.
		mTitles = new String[4];
		mTitles[0] = mResource.getString(R.string.str_main_title_money);

		mTitles[1] = mResource.getString(R.string.str_main_title_square);

		mTitles[2] = mResource.getString(R.string.str_main_title_junto);

		mTitles[3] = mResource.getString(R.string.str_main_title_my);

		// Restores the tab last stored on the application; mCurrItem is still -1 here, so change
		// takes its first-load branch.
		change(mApplication.currentPageIndex); // 默认状态
		
		if (mApplication.isJPushEnter) {
			// The flag is cleared first so that a later bindData does not replay the same push.
			mApplication.isJPushEnter = false;
			decodeJPush();
		}
	}
	
	private void decodeJPush(){
		// Only a non-empty stored payload is routed to its page.
		String mJPushData = JPushData.getJPushData(this);
		if (!TextUtils.isEmpty(mJPushData)) {
			DoJPush.toJPushPage(this, mJPushData);
		}
	}

	@Override
	protected void request() {

	}

	/**
	 * Maps tab index 0 to 3 to its menu item; any other index gives null.
	 */
	private MenuItem getMenuItem(int index) {
		MenuItem mItem = null;
		switch (index) {
		case 0:
			mItem = mItemA;
			break;
		case 1:
			mItem = mItemB;
			break;
		case 2:
			mItem = mItemC;
			break;
		case 3:
			mItem = mItemD;
			break;
		}
		return mItem;
	}

	/**
	 * Uses the same index mapping for the cached fragments; it returns null for a tab not yet
	 * shown or for an index outside 0 to 3.
	 */
	private BaseFragment getFragment(int index) {
		BaseFragment mFragment = null;
		switch (index) {
		case 0:
			mFragment = mMoney;
			break;
		case 1:
			mFragment = mSquare;
			break;
		case 2:
			mFragment = mJunto;
			break;
		case 3:
			mFragment = mMy;
			break;
		}
		return mFragment;
	}

	/**
	 * 切换
	 * 
	 * @param position
	 */
	private void change(int position) {
		// Example: with mCurrItem 0, change(3) unchecks item 0, checks item 3 (mCurrItem becomes
		// 3) and swaps in MyFragment; a second change(3) is ignored, so no new transaction is
		// committed.
		if (mCurrItem == -1) {// 首次加载时
			check(position, true);
			setCurrentPage(position);
		} else if (position == mCurrItem) {
			// ignore
		} else {
			check(mCurrItem, false);
			check(position, true);
			setCurrentPage(position);
		}
	}

	/**
	 * Only the checked branch updates mCurrItem, so change unchecks the old item before checking
	 * the new one; position must be 0 to 3, or getMenuItem yields null.
	 */
	private void check(int position, boolean checked) {
		MenuItem mItem = getMenuItem(position);
		if (checked) {
			mItem.setChecked(true);
			mCurrItem = position;
		} else {
			mItem.setChecked(false);
		}
	}

	private void setCurrentPage(int position) {
		// replace removes whatever fragment sits in main_content and adds the chosen one; commit
		// schedules the transaction rather than running it at once.
		FragmentTransaction mTran = mFragmentManager.beginTransaction();
		switch (position) {
		case 0:
			if (mMoney == null) {
				mMoney = new MoneyFragment();
			}
			mTran.replace(R.id.main_content, mMoney);
			break;
		case 1:
			if (mSquare == null) {
				mSquare = new SquareFragment();
			}
			mTran.replace(R.id.main_content, mSquare);
			break;
		case 2:
			if (mJunto == null) {
				mJunto = new JunToFragment();
			}
			mTran.replace(R.id.main_content, mJunto);
			break;
		case 3:
			if (mMy == null) {
				mMy = new MyFragment();
			}
			mTran.replace(R.id.main_content, mMy);
			break;
		}

		mTran.commit();
	}

	/**
	 * Hides every fragment created so far within the given transaction and skips the null ones.
	 */
	private void hideAllFragments(FragmentTransaction mTran) {
		if (mMoney != null) {
			mTran.hide(mMoney);
		}
		if (mSquare != null) {
			mTran.hide(mSquare);
		}
		if (mJunto != null) {
			mTran.hide(mJunto);
		}
		if (mMy != null) {
			mTran.hide(mMy);
		}
	}

	private void showCenterWindow() {
		// The window and its dismiss listener are built once; later calls only show the window
		// again.
		if (mCenterWindow == null) {
			mCenterWindow = new CenterWindow(this, mScreenWidth, this);
			mCenterWindow.getWindow().setOnDismissListener(
					new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// Any dismissal of the window, whichever path causes it, turns the
							// icon back from 135 to 0 degrees about its centre.
							if (mCloseAnim == null) {
								mCloseAnim = new RotateAnimation(135, 0,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								mCloseAnim.setDuration(150);
								mCloseAnim.setFillAfter(true); // 动画结束之后，不回到原始状态
								mCloseAnim
										.setAnimationListener(new OnAnimationListener(
												0));
							}
							mItemCenter.startAnimation(mCloseAnim);
						}
					});
		}
		mCenterWindow.show(mItemCenter);
	}

	@SuppressLint("NewApi")
	private void centerToggle() {
		// A window not built yet counts as hidden, so the first tap takes the open branch.
		boolean issShow = (mCenterWindow != null && mCenterWindow.isShowing());

		// 旋转动画
		mItemCenter.setClickable(true);
		mItemCenter.setFocusable(true);
		mItemCenter.setFocusableInTouchMode(true);
		if (issShow) {// 如果是显示状态，则关闭窗口，并逆时针旋转图标
			// mCloseAnim is shared with the dismiss listener in showCenterWindow. Both paths build
			// it as 135 to 0, and the dismiss listener plays it.
			if (mCloseAnim == null) {
				mCloseAnim = new RotateAnimation(135, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// 设置动画时长
				mCloseAnim.setDuration(150);

				mCloseAnim.setFillAfter(true); // 动画结束之后，不回到原始状态
				mCloseAnim.setAnimationListener(new OnAnimationListener(0));
			}
			// This dismissal fires the listener that plays mCloseAnim; when that animation ends,
			// flag 0 calls dismiss once more.
			mCenterWindow.dismiss();
		} else {
			// 顺时针旋转展开动画
			if (mOpenAnim == null) {
				// Turns the icon from 0 to 135 degrees in 150 ms; the window is shown only when
				// this ends, through OnAnimationListener flag 1.
				mOpenAnim = new RotateAnimation(0, 135,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// 设置动画时长
				mOpenAnim.setDuration(150);
				// 动画结束之后，不回到原始状态
				mOpenAnim.setFillAfter(true);

				mOpenAnim.setAnimationListener(new OnAnimationListener(1));
			}
			mItemCenter.startAnimation(mOpenAnim);
		}
	}

	/**
	 * 先登录
	 */
	void loginFirst(String loginFrom) {
		// The LoginFrom tag goes to LoginActivity, and onActivityResult reads the same key back to
		// decide what to open after login.
		Intent logIntent = new Intent(this,LoginActivity.class);
		logIntent.putExtra("LoginFrom", loginFrom);
		// The login result comes back to onActivityResult under LOGIN_REQUEST_CODE.
		startActivityForResult(logIntent, LOGIN_REQUEST_CODE);
	}
	
	public LoadingDialog showLoadingDialog() {
		return startLoading(this);
	}

	class OnMenuItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_menu_center:
				centerToggle();
				break;
			case R.id.main_menu_money:
				// The index is stored before the login check; onActivityResult puts it back
				// when the login is cancelled.
				mApplication.currentPageIndex = 0;
				change(0);
				break;
			case R.id.main_menu_square:
				mApplication.currentPageIndex = 1;
				change(1);
				break;
			case R.id.main_menu_junto:
				mApplication.currentPageIndex = 2;
				// Tabs 2 and 3 need a login, while tabs 0 and 1 switch directly. Example: a user
				// who is not logged in taps tab 3 while on tab 1; the index becomes 3, login
				// opens, and a cancel sets the index back to 1.
				if (!BaseApplication.hasLogined) {
					loginFirst("Fragment_JUNTO");
				} else {
					change(2);
				}
				break;
			case R.id.main_menu_my:
				mApplication.currentPageIndex = 3;
				if (!BaseApplication.hasLogined) {
					loginFirst("Fragment_MY");
				} else {
					change(3);
				}
				break;
			}
		}
	}

	/**
	 * FLAG picks the action when an animation ends: 0 dismisses the window after the close
	 * rotation, 1 shows it after the open rotation, and other values do nothing.
	 */
	class OnAnimationListener implements Animation.AnimationListener {

		int FLAG = -1;

		public OnAnimationListener(int flag) {
			FLAG = flag;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switch (FLAG) {
			case 0:
				mCenterWindow.dismiss();
				break;
			case 1:
				showCenterWindow();
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	public void goToActivity(Context context, Class<?> cls, Bundle bundle) {
		startActivity(context, cls, bundle, 1);
	}

	/**
	 * The dialog is built once and reused on later calls.
	 */
	void showRegisterDialog() {
		if (mRegDialog == null) {
			mRegDialog = new RegisterDialog(this, null);
		}
		mRegDialog.show();
	}

	/**
	 * The protocol object is kept, so getResultMsg in the response callback reads the result of
	 * this same object.
	 */
	void requestAttend() {
		if (mAttendProtocol == null) {
			mAttendProtocol = new AttendProtocol();
		}
		mAttendProtocol.requestData(this, mAttendProtocol.getUrl(),
				mAttendProtocol.getParams(), new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean isCorrect, String msg) {
						// When isCorrect is true the register dialog opens; otherwise the
						// protocol's result message goes to showToast2s.
						if (isCorrect) {
							showRegisterDialog();
						} else {
							showToast2s(MainActivity.this,
									mAttendProtocol.getResultMsg());
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						// 无网络等情况下没有响应体
						if (error.networkResponse != null && error.networkResponse.data != null) {
							// The body bytes are decoded with the platform default charset.
							showToast2s(MainActivity.this, new String(
									error.networkResponse.data));
						}
					}
				});
	}


	@Override
	public void onBackPressed() {
		// 判断弹出窗是否显示
		if (mCenterWindow != null && mCenterWindow.isShowing()) {
			mCenterWindow.dismiss();
		} else {
			new SimpleDialog(this, "确定要退出吗？", null,
					"取消", "退出", null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// On exit, drop the cached fragments, clear application state, finish
							// all activities, bring the home screen forward in a new task, then
							// call the application's exit.
							if (mMoney != null) {
								mMoney = null;
							}
							if (mSquare != null) {
								mSquare = null;
							}
							if (mJunto != null) {
								mJunto = null;
							}
							if (mMy != null) {
								mMy = null;
							}
							mApplication.clearApplication();
							mApplication.finishAllActivitys();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							BaseApplication.getInstance().exit(); // 退出程序
						}
					}, 0).show();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {

		super.onAttachFragment(fragment);
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void onWelfare() {
		// Each of the four window actions closes the window first, then either asks for a login
		// with its own LoginFrom tag or goes on at once.
		mCenterWindow.dismiss();
		if (!BaseApplication.hasLogined) {
			// After a successful login, changLoginPage matches neither tab tag for
			// "Activity_Welfare", so nothing opens on its own.
			loginFirst("Activity_Welfare");
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("FROM", 0);
			startActivity(this, HairWalfareActivity.class, bundle, 1);
		}
	}
	@Override
	public void onPay() {
		mCenterWindow.dismiss();
		if (!BaseApplication.hasLogined) {
			loginFirst("Activity_Capture");
		} else {
			startActivity(this, CaptureActivity.class, 1);
		}
	}

	@Override
	public void onRegist() {
		mCenterWindow.dismiss();
		if (!BaseApplication.hasLogined) {
			// "Activity_Finish" is the only window tag that onActivityResult acts on: after login
			// it runs requestAttend.
			loginFirst("Activity_Finish");
		} else {
			requestAttend();
		}
	}

	@Override
	public void onHelp() {
		mCenterWindow.dismiss();
		if (!BaseApplication.hasLogined) {
			loginFirst("Activity_Help");
		} else {
			startActivity(this, ForHelpActivity.class, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != LOGIN_REQUEST_CODE) {
			return;
		}
		// A result counts as a login only with RESULT_OK and a non-null intent.
		if (resultCode == RESULT_OK && data != null) {
			String from = data.getStringExtra("LoginFrom");
			changLoginPage(from);
			// check-in asked for login: check in now
			if ("Activity_Finish".equals(from)) {
				requestAttend();
			}
		} else {
			// login cancelled: the shown tab stays the current one
			mApplication.currentPageIndex = mCurrItem;
		}
	}

	/**
	 * Only the two tab tags switch tabs, and other tags leave the page as it is; from must not be
	 * null.
	 */
	void changLoginPage(String from) {
		if (from.equals("Fragment_JUNTO")) {
			change(2);
		} else if (from.equals("Fragment_MY")) {
			change(3);
		}
	}
}
