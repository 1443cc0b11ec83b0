/*
 * Application singleton that sets up app-wide services when the process starts and holds state
 * that screens read through getInstance(). onCreate stores the instance first, then registers
 * crash handling, analytics, push, a Volley request queue with its image loader, the Universal
 * Image Loader, a connectivity receiver and Fresco, and finally restores login data from storage.
 * Screens enter and leave mActivityPools through addActivity and removeActivity, and
 * finishAllActivitys walks that list to close them. logout clears login state in memory and in
 * preferences, while clearApplication releases the receiver, the analytics session and the request
 * queue.
 */
package com.mellabex.taok.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mellabex.taok.bean.Host;
import com.mellabex.taok.bean.MImageCache;
import com.mellabex.taok.config.CrashHandler;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.receivers.NetworkStateReceiver;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.utils.VolleyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * 全局网络连接状态
	 */
	public static boolean isNetworkConnected = true;
	/**
	 * 项目缓存路径
	 */
	public static final String IMAGE_CACHE = "images";
	public static final String PROJECT_NAME = "APoint";

	public boolean isJPushEnter = false;
	/**
	 * 当前页卡
	 */
	public int currentPageIndex = 0;

	/**
	 * Static so BaseActivity.loginFirst can read it without the instance; set from storage in
	 * onCreate and reset by logout.
	 */
	public static boolean hasLogined = false;
	/**
	 * Login data loaded in onCreate and nulled by logout; getToken decrypts mToken with a key
	 * derived from mKey.
	 */
	public Host mLoginHost;
	public String mMemberId;
	public String mToken;
	public String mKey;
	public String mMobile;

	/**
	 * Set at the start of onCreate; getInstance returns null before then.
	 */
	private static BaseApplication mInstance;
	// 网络请求队列
	public RequestQueue mRequestQueue = null;
	// 广播监听
	private NetworkStateReceiver mNetworkReceiver;

	public String platformVersion = "android-v1.0";

	public boolean isNeedRefresh = false;
	public boolean isSquareNeedRefresh = false;
	public boolean isMyNeedRefresh = false;
	public boolean isPayPasswordSetted = false;
	public boolean isShowingUpdate = false;
	public boolean isDetailResumeDo = false;
	public boolean isLoginRecord = false;

	public VolleyUtils mVolley;

	public MImageCache mVolleyCache;

	public ImageLoader mImageLoader;

	/**
	 * Created in onCreate and set to null by clearApplication; addActivity keeps each activity in
	 * it at most once, with the most recent at the end.
	 */
	public List<Activity> mActivityPools;
	
	public boolean isReLoginDialogShowing = false;

	private void initVolley() {
		// The ImageLoader is built on this same queue, and each call replaces all three fields.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mVolleyCache = new MImageCache();
		mImageLoader = new ImageLoader(mRequestQueue,
				mVolleyCache);
	}

	public ImageLoader getImageLoader() {
		// Built on demand when missing, which also replaces mRequestQueue with a new queue.
		if (mImageLoader == null) {
			initVolley();
		}
		return mImageLoader;
	}
	
	public String cameraTarget;
	
	public static BaseApplication getInstance() {
		return mInstance;
	}

	public void initUniversalImageLoader() {
		// Sizes: memory cache 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 50 * 1024 * 1024 =
		// 52,428,800 bytes, with three loader threads.
		ImageLoaderConfiguration.Builder mBuilder = new ImageLoaderConfiguration.Builder(
				getApplicationContext());
		// 设置图片缓存大小
		mBuilder.memoryCacheSize(2 * 1024 * 1024);
		// 设置线程数量
		mBuilder.threadPoolSize(3);
		// 设置磁盘缓存
		try {
			// If the cache directory cannot be opened, the trace is printed and setup goes on
			// without this disk cache.
			mBuilder.diskCache(new LruDiskCache(new File(CommonUtils
					.getImageCacheDir()), new HashCodeFileNameGenerator(),
					50 * 1024 * 1024));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 设置磁盘缓存大小 50MB
		mBuilder.diskCacheSize(50 * 1024 * 1024);
		// 设置内存缓存
		mBuilder.memoryCache(new WeakMemoryCache());

		// writeDebugLogs makes the loader log its work; the built configuration is handed to the
		// library's global instance.
		ImageLoaderConfiguration configuration = mBuilder.writeDebugLogs()
				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
	}

	/**
	 * 获取默认设置
	 * 
	 * @param defaultImg
	 *            默认图片
	 * @return
	 */
	public DisplayImageOptions getUnveralImageOptions(int defaultImg) {
		// One placeholder serves while loading, on failure and for an empty URI; images are cached
		// on disk only, scaled down by whole-number factors and decoded as RGB_565, which takes 2
		// bytes a pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg) // 加载中
				.showImageOnFail(defaultImg) // 图片加载失败时
				.showImageForEmptyUri(defaultImg).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	/**
	 * 获取默认设置
	 * 
	 * @param defaultImg
	 *            默认图片
	 * @param emptyUri
	 *            链接空图片
	 * @return
	 */
	public DisplayImageOptions getUnveralImageOptions(int defaultImg,
			int emptyUri) {
		// Differs from the one-argument form only in showing emptyUri for an empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg) // 加载中
				.showImageOnFail(defaultImg) // 图片加载失败时
				.showImageForEmptyUri(emptyUri).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		// Stored before anything else, so code reached from the later calls can already use
		// getInstance.
		BaseApplication.mInstance = this;
		mActivityPools = new ArrayList<Activity>();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 设置session事件
		MobclickAgent.setSessionContinueMillis(5 * 60 * 1000);
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		initVolley();
		initUniversalImageLoader();
		// 注册广播
		registerNetReceiver();
	
		Fresco.initialize(this);
		// Login fields are restored from storage, so a session survives restarts until logout
		// clears it.
		hasLogined = CommonUtils.getLoginFlag(this);
		mMemberId = CommonUtils.getLoginMemberId(this);
		mToken = CommonUtils.getLoginToken(this);
		mKey = CommonUtils.getLoginKey(this);
		mMobile = CommonUtils.getLoginMobile(this);
		isPayPasswordSetted = SharePreferenceManager.getSpreferenceData_Boolean(this, "Is_Pay_Password_Setted");
	}

	// ---------------------------Activity 管理部分--------------------------//

	/**
	 * 
	 * 添加Activity
	 * 
	 * @param activity
	 */

	public void addActivity(Activity activity) {
		if (activity != null) {
			// Removing first moves an existing entry to the end: with [A, B], adding A gives [B,
			// A]; null is ignored.
			if (mActivityPools.contains(activity)) {
				mActivityPools.remove(activity);
			}
			mActivityPools.add(activity);
		}
	}

	/**
	 * 
	 * 将Activity从列表移除
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			mActivityPools.remove(activity);
		}
	}

	/**
	 * 关闭列表中所有的Activity
	 */
	public void finishAllActivitys() {
		// A null list (after clearApplication) or an empty one returns at once; otherwise every
		// listed activity is finished and the list ends empty.
		if (mActivityPools == null || mActivityPools.size() <= 0)
			return;
		// 遍历副本，避免遍历时修改列表
		for (Activity activity : new ArrayList<Activity>(mActivityPools)) {
			activity.finish();
			mActivityPools.remove(activity);
		}
	}

	// --------------- 全局广播部分 ----------------
	// 注册广播
	public void registerNetReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for connectivity changes until unregisterNetReceiver; the field keeps only the
		// receiver from the latest call.
		mNetworkReceiver = new NetworkStateReceiver();
		registerReceiver(mNetworkReceiver, filter);
	}

	// 解注广播
	public void unregisterNetReceiver() {
		unregisterReceiver(mNetworkReceiver);
	}
	/**
	 * 退出应用程序
	 */
	public void exit() {
		// Ends the VM with status 0 without finishing activities or calling clearApplication.
		System.exit(0);
	}
	/**
	 * 网络请求队列停止，activity集合清空，广播解注，友盟统计关闭
	 */
	public void clearApplication() {
		// After this the activity list and request queue are null, so it belongs at shutdown;
		// finishAllActivitys then returns at once.
		currentPageIndex = 0;
		mActivityPools = null;
		unregisterNetReceiver();
		MobclickAgent.onKillProcess(this);
		mRequestQueue.stop();
		mRequestQueue = null;
	}
	

	/**
	 * 获取极光推送注册ID
	 * 
	 * @return
	 */
	public String getAndroidToken() {
		return JPushInterface.getRegistrationID(getApplicationContext());
	}
	
	/**
	 * 获取Token
	 * @return
	 * @throws Exception
	 */
	public String getToken() throws Exception{
		String token = null;
		// Returns null unless both mToken and mKey are non-empty; otherwise mKey is turned into
		// the decryption key and mToken is decrypted with it, and any exception from that step
		// propagates to the caller.
		if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(mKey)) {
			String securityKey = EncriptUtils.getEncriptKey(mKey);
			token = EncriptUtils.decrypt(mToken, securityKey);
		}
		return token;
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		// 设置参数
		hasLogined = false;
		// Memory state is cleared first, including the shared ProtocolAbs.token.
		mLoginHost = null;
		mMemberId = null;
		mToken = null;
		mKey = null;
		mMobile = null;
		isMyNeedRefresh = false;
		isSquareNeedRefresh = false;
		isPayPasswordSetted = false;
		try {
			ProtocolAbs.token = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 清除保存
		SharePreferenceManager.putSpreferenceData_Boolean(this,
				"Login_or_Not", false);
		SharePreferenceManager.putSpreferenceData_String(this,
				"Login_Member_Id", "");
		SharePreferenceManager.putSpreferenceData_String(this,
				"Login_Token", "");
		SharePreferenceManager.putSpreferenceData_String(this,
				"Login_Key", "");
		SharePreferenceManager.putSpreferenceData_String(this,
				"Login_Mobile", "");
		SharePreferenceManager.putSpreferenceData_String(this,
				"last_login_username", "");
		SharePreferenceManager.putSpreferenceData_String(this,
				"last_login_password", "");
		// onCreate reads Is_Pay_Password_Setted back, so writing false here keeps it cleared after
		// a restart.
		SharePreferenceManager.putSpreferenceData_Boolean(this,
				"Is_Pay_Password_Setted", false);
	}
}
