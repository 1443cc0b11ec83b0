/*
 * Shows an AMap 2D map centred on a fixed point with six hard-coded shop markers, each snippet
 * holding phone and address as phone|address, and builds a custom info window from that snippet.
 * The toggle image opens or closes a popup holding a pull-to-refresh list of seven hard-coded
 * shops; the popup is created on first use. The MapView gets onCreate with the saved state before
 * initGDMap fetches its AMap, and its resume, pause, save and destroy calls follow the activity's
 * own. Back first closes the in-place shop list when it is showing.
 */
package com.mellabex.taok.activitys.money;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.MapListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.ShopBean;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.dialog.IPopupWindow;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区地图界面
 */
public class CommunityMapActivity extends BaseActivity implements
		AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {

	TopBar mTopBar;
	MapView mapView;
	ImageView mToggle;

	ListView mShopList;
	MapListAdapter mAdapter;

	AMap aMap;
	UiSettings uiSettings;

	/**
	 * Centre that bindData moves the camera to; marker 0 sits exactly here.
	 */
	private static final double Lat = 36.27;
	private static final double Lng = 120.40;

	Animation mAnimIn;
	Animation mAnimOut;
	AnimationUtils mAnimUtils;

	List<ShopBean> mListData = new ArrayList<ShopBean>();

	/**
	 * Set only by openList and closeList; onBackPressed reads it.
	 */
	boolean isListShowing = false;
	LayoutInflater mInflater;
	View mListContentView;
	PullToRefreshListView mPullToR;
	ListView mListView;
	IPopupWindow mIWindow;

	int[] location = new int[2];
	int[] width_height = new int[2];
	int[] point_down = new int[2];

	/**
	 * Reflects only the window of the marker clicked last, not that of every marker.
	 */
	boolean isInfoWindowShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_map);
		mapView = (MapView) findViewById(R.id.comMap_mapView);

		// Must come before initGDMap, which calls getMap on this view.
		mapView.onCreate(savedInstanceState);
		initGDMap();

		init();
	}

	// The MapView follows the screen's life, as AMap requires.
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/*
	 * 更新listView 浮动窗口的坐标信息
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		location = ViewUtils.locateView(mShopList);
		width_height = ViewUtils.meatureView(mShopList);
	}

	void initGDMap() {
		// The null guard means repeated calls fetch the map and its UI settings only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
		}
	}

	/**
	 * Uses uiSettings and aMap directly, so initGDMap must already have set them. The zoom of 15
	 * set here is replaced by 16 when bindData calls scrollToPoint next.
	 */
	void configGDMap() {
		if (aMap != null) {
			// 设置地图类型
			aMap.setMapType(1);
		}

		uiSettings.setZoomControlsEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		setInfoWindowStyle();
	}

	void scrollToPoint(double lat, double lng) {
		// Moves without animation: first centres on the point, then sets zoom level 16.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
	}

	void addMarker(double lat, double lng, String title, String snippet) {
		MarkerOptions marker = new MarkerOptions();
		// Puts the centre of the icon on the coordinate.
		marker.anchor(0.5f, 0.5f);
		LatLng mLatLng = new LatLng(lat, lng);
		marker.position(mLatLng);
		marker.title(title);
		BitmapDescriptor bmp = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_marker);
		marker.icon(bmp);
		marker.snippet(snippet);
		marker.visible(true);

		aMap.addMarker(marker);
	}

	void setInfoWindowStyle() {
		// This activity acts as the info-window adapter and as both the marker and window click
		// listeners.
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.comMap_topBar);
		mToggle = (ImageView) findViewById(R.id.comMap_toggle);
		mShopList = (ListView) findViewById(R.id.comMap_shopList);
		mInflater = getLayoutInflater();

		initPopupView();
	}

	void initPopupView() {
		mListContentView = mInflater.inflate(R.layout.map_pop_list, null);
		mPullToR = (PullToRefreshListView) mListContentView
				.findViewById(R.id.map_pop_listv);

		mListView = mPullToR.getListView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#FF716768")));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(false);

		bindList(mListView);
	}

	void initPopupWindow() {
		mIWindow = new IPopupWindow();

		ViewUtils.meatureView(mListContentView);
		// Integer sizes, multiplied before dividing: on a 1080 by 1920 screen the window is
		// 1080*3/4 = 810 wide and 1920*4/5 = 1536 high.
		mIWindow.createWindow(mListContentView, mScreenWidth * 3 / 4,
				mScreenHeight * 4 / 5, null);
	}

	void showPopupWindow() {
		// The window is made on the first tap; each later tap alternates between dismissing and
		// showing it.
		if (mIWindow == null) {
			initPopupWindow();
		}

		if (mIWindow.isShowing()) {
			mIWindow.dissmiss();
		} else {
			mIWindow.showAsRightAlignTop(mToggle, new int[] { 150, 150 });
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

		mToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
	}

	void openList() {
		mShopList.setVisibility(View.VISIBLE);
		// Each animation is loaded once on first use and reused afterwards.
		if (mAnimIn == null) {
			mAnimIn = AnimationUtils.loadAnimation(this, R.anim.anim_map_list_in);
		}
		mShopList.startAnimation(mAnimIn);
		isListShowing = true;
	}

	void closeList() {
		if (mAnimOut == null) {
			mAnimOut = AnimationUtils.loadAnimation(this, R.anim.anim_map_list_out);
		}
		mShopList.startAnimation(mAnimOut);
		mShopList.setVisibility(View.GONE);
		isListShowing = false;
	}

	@Override
	protected void bindData() {
		configGDMap();

		mTopBar.setTitle("中关村社区");
		scrollToPoint(Lat, Lng);

		// Snippets follow the phone|address form that getInfoWindow splits; marker 0 sits at the
		// camera centre.
		addMarker(36.270d, 120.400d, "联动店0", "10086|示例路1号示例大厦");
		addMarker(36.271d, 120.403d, "联动店1", "10086|示例路1号示例大厦");
		addMarker(36.267d, 120.405d, "联动店2", "10086|示例路1号示例大厦");
		addMarker(36.277d, 120.396d, "联动店3", "10086|示例路1号示例大厦");
		addMarker(36.275000000000006d, 120.40100000000001d, "联动店4", "10086|示例路1号示例大厦");
		addMarker(36.268d, 120.40700000000001d, "联动店5", "10086|示例路1号示例大厦");
	}

	@Override
	protected void request() {
	}

	void bindList(ListView listview) {

		// Appends seven fixed shops to mListData. It is called once, from initPopupView, and a
		// second call would add them again.
		ShopBean shop = new ShopBean();
		shop.setShopName("联动店1");
		shop.setShopAddress("市北区市政府");
		mListData.add(shop);

		ShopBean shop1 = new ShopBean();
		shop1.setShopName("联动店2");
		shop1.setShopAddress("市北区延吉路");
		mListData.add(shop1);

		ShopBean shop2 = new ShopBean();
		shop2.setShopName("联动店3");
		shop2.setShopAddress("市南区市政府");
		mListData.add(shop2);

		ShopBean shop3 = new ShopBean();
		shop3.setShopName("联动店4");
		shop3.setShopAddress("市南区五四广场");
		mListData.add(shop3);

		ShopBean shop4 = new ShopBean();
		shop4.setShopName("联动店5");
		shop4.setShopAddress("市南区奥帆基地");
		mListData.add(shop4);

		ShopBean shop5 = new ShopBean();
		shop5.setShopName("联动店6");
		shop5.setShopAddress("崂山区大拇指广场");
		mListData.add(shop5);

		ShopBean shop6 = new ShopBean();
		shop6.setShopName("联动店7");
		shop6.setShopAddress("崂山区石老人");
		mListData.add(shop6);

		mAdapter = new MapListAdapter(this, mListData);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		// Back closes the shop list first; only when the list is hidden does the screen close.
		if (isListShowing) {
			closeList();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/*
	 * 自定义InfoWindow style
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Null here, since getInfoWindow returns a full window view for every marker.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// 每次重新创建View
		View mapInfoWindowView = mInflater
				.inflate(R.layout.map_info_window, null);

		TextView ShopName = (TextView) mapInfoWindowView
				.findViewById(R.id.mapInfoWindow_shopName);
		TextView ShopTel = (TextView) mapInfoWindowView
				.findViewById(R.id.mapInfoWindow_shopTel);
		TextView ShopAddress = (TextView) mapInfoWindowView
				.findViewById(R.id.mapInfoWindow_shopAddress);

		ShopName.setText(marker.getTitle());
		String str = marker.getSnippet();

		// snippet 格式: 电话|地址
		if (!TextUtils.isEmpty(str) && str.contains("|")) {
			// Example: for 10086|示例路1号示例大厦 the first bar is at index 5, so the phone text is 10086
			// and the address is the rest. Without a bar, both text views keep their layout text.
			int index = str.indexOf("|");
			ShopTel.setText(str.substring(0, index));

			// Splits at the first bar only, so any later bars stay in the address.
			ShopAddress.setText(str.substring(index + 1, str.length()));
		}
		return mapInfoWindowView;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The tapped marker's own window state decides, so a tap on a different marker shows its window.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}

		// Read after the toggle so the flag matches the window. Returning true consumes the click,
		// so AMap skips its default marker handling.
		isInfoWindowShowing = marker.isInfoWindowShown();
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		// Clears the flag to match the hidden window.
		isInfoWindowShowing = false;
	}

}
