/*
 * Shared base for the app's screens: onCreate gathers screen metrics, system services and the
 * application singleton, and subclasses then call its helpers for navigation, toasts, dialogs,
 * loading indicators and hiding the keyboard. init() fixes the setup order through four abstract
 * hooks, and getActivity() supplies the instance that is put in the application's activity list.
 * onResume and onPause pair the analytics session calls with adding and removing that instance, so
 * the list follows which screens are in the foreground. The loading helpers come in two styles:
 * one keeps its dialog in a field, the other hands the dialog back to the caller to keep.
 */
package com.mellabex.taok.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.mellabex.taok.R;
import com.mellabex.taok.bean.MImageCache;
import com.mellabex.taok.manager.NetWorkManager;
import com.mellabex.taok.widgets.dialog.ExitDialog;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.dialog.LoginDialog;
import com.mellabex.taok.widgets.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 动画模式.0:无；1.HORIZONTAL ; 2.VERTICAL ; 3.SCAL;
	 * 
	 */
	public static final class AnimationMode {
		/**
		 * Mode codes passed as animationMode to the navigation helpers below, which hand them on
		 * to setAnimation.
		 */
		public static final int MODE_NONE = 0;
		public static final int MODE_TRAN_HORIZONTAL = 1;
		public static final int MODE_TRAN_VERTICAL = 2;
		public static final int MODE_SCAL = 3;
	}
	
	public static class ToastGravity {
		/**
		 * Position codes read by the switch in showCustomToast; any other int leaves the toast's
		 * default gravity in place.
		 */
		public static final int CENTER = 0;
		public static final int TOP = 1;
		public static final int BOTTOM = 2;
	}
	
	/**
	 * Vertical offset in pixels from the screen edge for TOP and BOTTOM custom toasts; CENTER uses
	 * no offset.
	 */
	private static final int MIN_ALIGN_ROUND = 50;
	
	/**
	 * 屏幕宽度
	 */
	protected int mScreenWidth;
	/**
	 * 屏幕高度
	 */
	protected int mScreenHeight;

	/**
	 * 屏幕密度
	 */
	protected int mScreenDesnity;

	/**
	 * 加载时的对话框样式
	 */
	LoadingDialog mLoadingDialog;
	/**
	 * 网络请求队列
	 */
	protected RequestQueue mRequestQueue;
	/**
	 * 屏幕显示参数
	 */
	protected DisplayMetrics outMetrics;
	/**
	 * Fragment管理器
	 */
	protected FragmentManager mFragmentManager;
	/**
	 * app
	 */
	protected BaseApplication mApplication;
	/**
	 * 输入法
	 */
	protected InputMethodManager mInputMethod;
	/**
	 * layout
	 */
	protected LayoutInflater mInflater;
	
	protected Resources mResource;
	
	protected ImageLoader mImageLoader;
	
	private int mEnterAnim;

	private int mExitAnim;
	
	MImageCache mImageCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content view is set, which is why it
		// runs here, ahead of initContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Filled from the singleton set in BaseApplication.onCreate, which runs before any
		// activity; onResume, onPause and the list insert below all depend on it.
		if (mApplication == null) {
			mApplication = BaseApplication.getInstance();
		}
		// Adds the subclass-supplied instance straight to the list; the addActivity call in
		// onResume then removes and re-adds it, so it ends up listed once.
		if (this.getActivity() != null) {
			mApplication.mActivityPools.add(this.getActivity());
		}
		
		// Values are physical pixels of the default display: on a 1080x1920 screen mScreenWidth is
		// 1080 and mScreenHeight is 1920, and mScreenDesnity holds the dpi, such as 480.
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		mScreenHeight = outMetrics.heightPixels;
		mScreenDesnity = outMetrics.densityDpi;
		mFragmentManager = getSupportFragmentManager();
		mInputMethod = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mInflater = getLayoutInflater();
		mResource = getResources();
		
	}

	/**
	 * 初始化布局
	 */
	protected abstract void initContentView();

	/**
	 * Runs the hooks in a fixed order: the layout exists before listeners are attached to its
	 * views, and data is bound before network requests start.
	 */
	protected void init() {
		initContentView();
		setEventListeners();
		bindData();
		request();
	}

	/** 返回Activity对象 */
	public abstract Activity getActivity();

	/** 内存单位格式化 */
	protected String unitMomery(long number) {
		double num = number;
		String result = "";
		// Floating-point division keeps the fraction, so 1,572,864 bytes gives
		// "1.5MB".
		num = number / 1024.0 / 1024;
		// The double is printed unrounded, so 1,000,000 bytes gives "0.95367431640625MB".
		result += (String.valueOf(num) + "MB");
		return result;
	}

	/** 设置各控件的监听事件 */
	protected abstract void setEventListeners();

	/** 绑定数据 */
	protected abstract void bindData();

	/** 分发请求 */
	protected abstract void request();

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen and moves it to the end of the
		// application's list, which addActivity keeps free of duplicates.
		MobclickAgent.onResume(this);
		mApplication.addActivity(getActivity());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume: ends the analytics session and drops this screen from the list, so
		// finishAllActivitys reaches only screens not paused since they were last resumed.
		MobclickAgent.onPause(this);
		mApplication.removeActivity(getActivity());
	}

	/**
	 * 设定fragment跳转动画
	 * 
	 * 
	 */
	protected void setFragmentAnimation(FragmentTransaction transaction,
			int tag) {
		// Tag 0 selects the horizontal enter/exit pair, 1 the vertical pair and 2 the scale pair;
		// any other value leaves the transaction's animations untouched.
		switch (tag) {
		case 0:
			transaction.setCustomAnimations(R.anim.anim_intent_enter_horizontal,
					R.anim.anim_intent_exit_horizontal);
			break;

		case 1:
			transaction.setCustomAnimations(R.anim.anim_intent_enter_vertical,
					R.anim.anim_intent_exit_vertical);
			break;

		case 2:
			transaction
					.setCustomAnimations(R.anim.anim_intent_scal_enter,
							R.anim.anim_intent_scal_exit);
			break;
		}
	}

	/**
	 * Defaults to tag 0, the horizontal pair.
	 */
	protected void setFragmentAnimation(FragmentTransaction transaction) {
		setFragmentAnimation(transaction, 0);
	}

	/**
	 * 判断是否有网络
	 */

	protected boolean isNetWorkConnected(Context context) {
		return NetWorkManager.isNetWorkAvailable(context);
	}

	/**
	 * 获取当前网络类型
	 */

	protected String getNetWorkType(Context context) {
		return NetWorkManager.getNetWorkTypeConnected(context);
	}

	private void setAnimation(int mode) {
	}

	/**
	 * 事件跳转
	 */

	protected void startActivity(Context context, Class<?> clazz,
			Bundle bundle, int animationMode, boolean isFinish) {
		// Every startActivity and startActivityF overload ends here; a null bundle adds no extras.
		// With isFinish true the current screen is finished only after the new one has been
		// started, so Back does not return to it.
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		setAnimation(animationMode);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * A null intent makes this a no-op.
	 */
	protected void GoTo(Intent intent, int animationMode) {
		if (intent != null) {
			startActivity(intent);
			setAnimation(animationMode);
		}
	}

	// 不finish 跳转
	// 不带参数
	protected void startActivity(Context context, Class<?> clazz,
			int animationMode) {
		startActivity(context, clazz, null, animationMode, false);
	}

	// 不带参数 finish
	protected void startActivityF(Context context, Class<?> clazz,
			int animationMode) {
		startActivity(context, clazz, null, animationMode, true);
	}

	// 默认动画
	protected void startActivity(Context context, Class<?> clazz) {
		// Overloads without a mode use MODE_TRAN_HORIZONTAL; the F-suffixed variants also finish
		// the current screen.
		startActivity(context, clazz, null, AnimationMode.MODE_TRAN_HORIZONTAL,
				false);
	}

	protected void startActivityF(Context context, Class<?> clazz) {
		startActivity(context, clazz, null, AnimationMode.MODE_TRAN_HORIZONTAL,
				true);
	}

	// 带参数，默认动画
	protected void startActivity(Context context, Class<?> clazz, Bundle bundle) {
		startActivity(context, clazz, bundle, AnimationMode.MODE_TRAN_HORIZONTAL,
				false);
	}

	protected void startActivityF(Context context, Class<?> clazz, Bundle bundle) {
		startActivity(context, clazz, bundle, AnimationMode.MODE_TRAN_HORIZONTAL,
				true);
	}

	// 带动画
	protected void startActivity(Context context, Class<?> clazz,
			Bundle bundle, int animationMode) {
		startActivity(context, clazz, bundle, animationMode, false);
	}

	protected void startActivityF(Context context, Class<?> clazz,
			Bundle bundle, int animationMode) {
		startActivity(context, clazz, bundle, animationMode, true);
	}

	protected void startForResult(Context context, Class<?> clazz,
			Bundle bundle, int animationMode, int requestCode) {
		// Builds the intent as startActivity does, but the result comes back to onActivityResult
		// with requestCode; the current screen is never finished, since it has to stay to receive
		// that result.
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
		setAnimation(animationMode);
	}

	protected void startForResult(Context context, Class<?> clazz,
			Bundle bundle, int requestCode) {
		startForResult(context, clazz, bundle, AnimationMode.MODE_TRAN_HORIZONTAL,
				requestCode);
	}

	protected void startForResult(Context context, Class<?> clazz,
			int requestCode) {
		startForResult(context, clazz, null, AnimationMode.MODE_TRAN_HORIZONTAL,
				requestCode);
	}

	protected void GoToForResult(Intent intent, Bundle bundle, int requestCode) {
		// The caller's intent is used as given and must not be null; a null bundle adds no extras.
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		setAnimation(AnimationMode.MODE_TRAN_HORIZONTAL);
	}

	protected void finishA() {
		finish();
		// overridePendingTransition has to follow finish() directly to replace the default closing
		// animation with the finish pair.
		overridePendingTransition(R.anim.anim_finish_in,
				R.anim.anim_finish_out);
	}

	/**
	 * Toast
	 */

	@SuppressLint("ShowToast")
	protected void showToast2s(Activity context, String message) {
		Toast.makeText(context, message, 2000).show();
	}

	protected void showToast(Context context, String message, int duraTime) {
		Toast.makeText(context, message, duraTime).show();
	}

	protected void showToastShort(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	protected void showToastLong(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private void showCustomToast(Context context, View contentView,
			int position, int duraTime) {
		// Each call builds a new Toast around the given view.
		Toast mCustomToast = new Toast(context);
		mCustomToast.setView(contentView);
		switch (position) {
		case ToastGravity.CENTER:
			mCustomToast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case ToastGravity.TOP:
			// Gravity.CENTER also centres horizontally, so a TOP toast sits mid-width 50 px below
			// the top edge, and BOTTOM does the same measured from the bottom.
			mCustomToast.setGravity(Gravity.TOP | Gravity.CENTER, 0,
					MIN_ALIGN_ROUND);
			break;
		case ToastGravity.BOTTOM:
			mCustomToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0,
					MIN_ALIGN_ROUND);
			break;
		}

		mCustomToast.setDuration(duraTime);
		mCustomToast.show();
	}

	private void showCustomToast(Context context, String message,
			int position, int duraTime) {
		// Inflates the sample toast layout and puts the message in its text view; the string
		// overloads that take no position use BOTTOM.
		View contentView = mInflater.inflate(R.layout.view_sample_toast, null);
		TextView mTextView = (TextView) contentView
				.findViewById(R.id.sample_toast_text);
		mTextView.setText(message);
		showCustomToast(context, contentView, position, duraTime);
	}

	protected void showCustomToastShort(Context context, View contentView,
			int position) {
		showCustomToast(context, contentView, position, Toast.LENGTH_SHORT);
	}

	protected void showCustomToastShort(Context context, String message,
			int position) {
		showCustomToast(context, message, position, Toast.LENGTH_SHORT);
	}

	protected void showCustomToastShort(Context context, String message) {
		showCustomToast(context, message, ToastGravity.BOTTOM, Toast.LENGTH_SHORT);
	}

	protected void showCustomToastLong(Context context, View contentView,
			int position) {
		showCustomToast(context, contentView, position, Toast.LENGTH_LONG);
	}

	protected void showCustomToastLong(Context context, String message,
			int position) {
		showCustomToast(context, message, position, Toast.LENGTH_LONG);
	}

	protected void showCustomToastLong(Context context, String message) {
		showCustomToast(context, message, ToastGravity.BOTTOM, Toast.LENGTH_LONG);
	}

	/**
	 * Dialog
	 */

	protected Dialog showCustomExitDialog(Context context, String title,
			String message) {
		// Builds the dialog without showing it; the caller must call show() on the returned
		// Dialog.
		ExitDialog mExitDialog = new ExitDialog(context, title, message);
		return mExitDialog;
	}

	protected void showCustomExitDialog(Context context, String title,
			String message, Drawable drawable, String Button1,
			ExitDialog.OnPositiveClickListener leftListener, String Button2,
			ExitDialog.OnNegativeClickListener rightListener) {
		// The two fuller overloads differ only in the image source, a Drawable or a resource id;
		// both wire the left and right buttons and show the dialog at once.
		ExitDialog mExitDialog = new ExitDialog(context, title, message);
		mExitDialog.setCompanentDrawable(drawable);
		mExitDialog.setPositiveButton(Button1, leftListener);
		mExitDialog.setNegativeButton(Button2, rightListener);
		mExitDialog.show();
	}

	protected void showCustomExitDialog(Context context, String title,
			String message, int res_id, String Button1,
			ExitDialog.OnPositiveClickListener leftListener, String Button2,
			ExitDialog.OnNegativeClickListener rightListener) {
		ExitDialog mExitDialog = new ExitDialog(context, title, message);
		mExitDialog.setCompanentResource(res_id);
		mExitDialog.setPositiveButton(Button1, leftListener);
		mExitDialog.setNegativeButton(Button2, rightListener);
		mExitDialog.show();
	}

	/** 退出程序 */
	protected void exit() {
		// Analytics is told first, because the kill and exit calls after it end the process.
		MobclickAgent.onKillProcess(this);
		android.os.Process.killProcess(android.os.Process.myPid());
		android.os.Process.killProcess(android.os.Process.myUid());
		android.os.Process.killProcess(android.os.Process.myTid());
		System.exit(0);
	}

	/**
	 * 隐藏软键盘
	 */

	protected void hideInputKeyBoard(EditText v) {
		// Flags 0 hide the keyboard however it was opened; the EditText only supplies the window
		// token.
		mInputMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 为一些需登录的操作进行登录验证
	 * 
	 * @param context
	 *            使用登录功能的页面
	 * @return true or false
	 */
	protected boolean loginFirst(Activity context) {
		// Reads the static flag restored at start-up and cleared by logout; when it is false a
		// login dialog is shown and false is returned, so the caller should stop the guarded
		// action.
		if (!BaseApplication.hasLogined) {
			LoginDialog dialog = new LoginDialog(context);
			dialog.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param mDialog
	 */
	protected LoadingDialog showLoadingDialog(LoadingDialog mDialog) {
		// Caller-owned style: pass in the dialog from the previous call, or null the first time,
		// and keep the return value, so one dialog is reused rather than a new one built each
		// time; mLoadingDialog is not touched.
		if (mDialog == null) {
			mDialog = new LoadingDialog(getActivity(), "正在加载...", true);
		}
		mDialog.show();
		return mDialog;
	}

	/** 隐藏提示框 */
	protected void hideLoadingDialog(LoadingDialog mDialog) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	// 显示进度条
	protected LoadingDialog startLoading(Activity activity) {
		// Field-owned style: reuses mLoadingDialog while it exists; stopLoading dismisses it and
		// sets it to null, so the next call builds a fresh dialog for the activity passed then.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(activity, "正在加载...");
		}
		mLoadingDialog.show();
		return mLoadingDialog;
	}

	// 停止进度条
	protected void stopLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	/**
	 * 回收图片资源
	 * @param bmp 需要释放的图片
	 */
	protected void releaseBitmap(Bitmap bmp){
		if (bmp != null) {
			// A recycled bitmap's pixels are freed and it can no longer be drawn, so callers must
			// first take it off any view showing it.
			bmp.recycle();
		}
	};
	
	protected void refreshUpdataStatus(int mPage , PullToRefreshListView mList){
		// Page 0 means the list was refreshed from the top, and any other page means more items
		// were appended; each ends the matching list indicator.
		if (mPage == 0) {
			mList.refreshComplete();
		}else {
			mList.loadComplete();
		}
	};
}
