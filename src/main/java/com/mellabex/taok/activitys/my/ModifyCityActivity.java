/*
 * Lets the user pick a city from a list fetched from the server, saves that choice on the server,
 * and returns the city name to the caller. bindData gets a location fix and requests the list. A
 * fix, either cached or delivered later to the listener, is reverse-geocoded to fill the
 * current-city label. uiHandler is handed to the list adapter; a what 0 message carrying a
 * CityBean triggers updateCity, and the listener posts what 1 with a new fix. Typing filters the
 * loaded list, and a tap on the no-data view retries both the location lookup and the list
 * request.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.CityListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.CityBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.PersonalInfoProtocol;
import com.mellabex.taok.utils.CharacterParser;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.PinyinComparator;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改地址
 * 
 * */
@SuppressLint("NewApi") 
public class ModifyCityActivity extends BaseActivity{

	private TopBar mTopBar;
	private TextView mDefauleLocationTV;
	private EditText mCitySearchEdt;
	private ListView mCityList;
	private NoDataWebview mNoDataView;
	/**
	 * Guards the no-data retry tap: it is set when a retry starts and cleared by either callback
	 * of initCityList, so repeated taps don't start overlapping list requests.
	 */
	private Boolean isNoDataViewOperating = false;
	
	/**
	 * Latest fix, written by getLocation, the listener and the handler, and read by setLocateCity.
	 */
	private Location mLocation;
	private LocationManager mLocationManager;
	/**
	 * The one listener registered for updates; getLocation unregisters the old one before
	 * replacing it, and it is removed after the first fix and in onPause.
	 */
	private MLocationListener mMLocationListener;
	
	private List<CityBean> mDatas;
	private CityListAdapter mAdapter;
	private PersonalInfoProtocol mPersonalInfoProtocol;
	private LoadingDialog mLoadingDialog;
	
	
	/**
	 * Created on the main thread, so its messages run there; what 0 carries the CityBean to save,
	 * and what 1 carries a new Location for the label.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CityBean bean = (CityBean) msg.obj;
				updateCity(bean);
				break;
			case 1:
				mLocation = (Location) msg.obj;
				setLocateCity();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_city);
		mPersonalInfoProtocol = new PersonalInfoProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = ((TopBar) findViewById(R.id.modify_city_topBar));
		mDefauleLocationTV = ((TextView) findViewById(R.id.default_location_tv));
		mCitySearchEdt = ((EditText) findViewById(R.id.city_search_edt));
		mCityList = ((ListView) findViewById(R.id.city_list));
		mNoDataView = ((NoDataWebview) findViewById(R.id.nodata_view));
		
		Drawable searchIcon = getResources().getDrawable(R.drawable.icon_search_hint);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is given a fixed
        // 60x60 pixel box here.
        searchIcon.setBounds(0, 0, 60, 60);
		mCitySearchEdt.setCompoundDrawables(searchIcon, null, null, null);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View arg0) {
				finishA();
			}
		});
		
		mNoDataView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			@Override
			public void onImgClick(View arg0) {	
				// 防止连续点击
				if(!isNoDataViewOperating ){ 
					isNoDataViewOperating = true;
					// Retries the location as well as the list, since either may have failed on
					// the first pass.
					mLocation = getLocation();
					initCityList();
				}
			}
		});
		
		mCitySearchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
	
				// Runs on every keystroke; filterData does nothing until the list and adapter
				// exist.
				filterData(arg0.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	@Override
	protected void bindData() {
		mLocation = getLocation();
		// The parser must be set before any list data arrives, because filterData calls it for
		// every city.
		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();
		initCityList();
	}
	
	private CharacterParser mCharacterParser;
	private PinyinComparator mPinyinComparator;
	/**
	 * 获取位置
	 * 
	 * */
	private Location getLocation(){
		
		mLocationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE); 

		Criteria criteria = new Criteria();
		// 精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 海拔信息
		criteria.setAltitudeRequired(false);
		// 方位信息提供
		criteria.setBearingRequired(false);
		// 启用成本费用
		criteria.setCostAllowed(false);
		// 能源需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 获取最佳服务对象
		String provider = mLocationManager.getBestProvider(criteria, false);
		
		mLocation = mLocationManager.getLastKnownLocation(provider);
		
		// With no cached fix, live updates are requested instead, preferring the network provider
		// and falling back to GPS. If neither provider exists, nothing is requested and null is
		// returned. With a live request, the label is filled later through uiHandler what 1.
		if (mLocation == null) {
			// Unregisters the earlier listener first, so a retry doesn't leave two listeners
			// attached.
			if(mMLocationListener != null){
				mLocationManager.removeUpdates(mMLocationListener);
			}
			mMLocationListener = new MLocationListener();
			
			if(mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null){
				// Updates come at most every 1000 ms or every 10 m of movement; the listener
				// removes itself after the first non-null fix.
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mMLocationListener);  
			}else if(mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null){
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mMLocationListener); 
			}
		}else{
			setLocateCity();
		}
		
		return mLocation;
	}
	
	/**
	 * 设置定位城市信息
	 * */
	private void setLocateCity(){
		// Shows the first address that has a non-empty locality. On IOException, no address, or no
		// locality, the label keeps its previous text.
		if(mLocation != null){
			List<Address> addList = null;
		    Geocoder ge = new Geocoder(getActivity());
		    if(ge != null){
			    try {
			    	// 取得地址相关的一些信息\经度、纬度
					addList = ge.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
						       
		        if(addList != null && addList.size()>0){
		        	for(int i=0; i<addList.size(); i++){
			            Address ad = addList.get(i);
			            if(ad.getLocality() != null && !ad.getLocality().isEmpty()){
			            	String cityName = ad.getLocality();
			    			mDefauleLocationTV.setText("\u5f53\u524d\u57ce\u5e02\uff1a" + cityName + " GPS\u5b9a\u4f4d");
			            	break;  
			            }
			        }
		        }
		    }
		}
	}
	
	private class MLocationListener implements LocationListener {
		
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			
		}

		@Override
		public void onProviderEnabled(String arg0) {
		
		}

		@Override
		public void onProviderDisabled(String arg0) {
			
		}

		@Override
		public void onLocationChanged(Location location) {
			
	        if (location != null) {
	        	// The message hands the fix to uiHandler, which sets it again and runs
	        	// setLocateCity after this callback returns.
	        	mLocation = location;
				Message msgInfo = uiHandler.obtainMessage(1);
				msgInfo.obj = location;
				uiHandler.sendMessage(msgInfo);
				 // One fix is enough, so updates stop here and the label isn't geocoded again on
				 // every move.
				 if(mMLocationListener != null){
						mLocationManager.removeUpdates(mMLocationListener);
				 }
	        }
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Stops pending location updates once the screen leaves the foreground.
        if(mMLocationListener != null){
    		mLocationManager.removeUpdates(mMLocationListener);
        }
	}
	
	/**
	 * 获取城市列表信息
	 * */
	private void initCityList(){
		
		// The dialog returned here is kept so that both callbacks can hide it.
		mLoadingDialog = showLoadingDialog(mLoadingDialog);
		
		mPersonalInfoProtocol.requestData(getActivity(), "/system/cityList", null, new ProtocolAbs.OnRespnseListener() {
			@Override
			public void onResponse(boolean status, String result) {
				// Both callbacks clear the retry guard and hide the dialog first, so a later tap
				// can retry whatever the outcome.
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				
				if(status){
					mDatas = mPersonalInfoProtocol.getCityList(result);
					// A null parse result becomes an empty list, so the size check below always
					// has a list and the no-data view is shown.
					if(mDatas == null){
						mDatas = new ArrayList<CityBean>();
					}
					if(mDatas.size() > 0){
						mNoDataView.setVisibility(View.GONE);
					}else{
						mNoDataView.setVisibility(View.VISIBLE);	
					}
					// A new adapter is built on each load and given uiHandler, where what 0
					// messages for updateCity arrive.
					mAdapter = new CityListAdapter(ModifyCityActivity.this, mDatas, uiHandler);
					mCityList.setAdapter(mAdapter);
				}else{
					CommonUtils.OnOtherErrorWebviewSet(getResources(), mNoDataView);
					mNoDataView.setVisibility(View.VISIBLE);
					showToastShort(getActivity(), mPersonalInfoProtocol.getResaultMsg(result));
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			@Override
			public void onError(VolleyError error) {
				
				CommonUtils.OnErrorWebviewSet(getResources(), mNoDataView, error);
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				mNoDataView.setVisibility(View.VISIBLE);
				// Shows the raw response body when the server replied, and otherwise the error's
				// own text.
				showToastShort(getActivity(), error.networkResponse != null ? new String(error.networkResponse.data) : error.toString());
			}
		});
	}
	
	/**
	 * 更新城市信息
	 * */
	private void updateCity(final CityBean city){
		
		// Sends the chosen city's ID. On success the city name goes back under CITY with RESULT_OK
		// and the screen closes; on failure a toast is shown and the screen stays open.
		mPersonalInfoProtocol.requestData(getActivity(), "/member/updateCity", mPersonalInfoProtocol.getUpdateCityParams(getActivity(), city.getID()), new ProtocolAbs.OnRespnseListener() {
			
			@Override
			public void onResponse(boolean status, String result) {
				
				if(status){
					Intent intent = new Intent();
					intent.putExtra("CITY", city.getName());
					setResult(RESULT_OK, intent);
					finishA();
				}else{
					showToastShort(getActivity(), mPersonalInfoProtocol.getResaultMsg(result));
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			@Override
			public void onError(VolleyError error) {
				
				showToastShort(getActivity(), error.networkResponse != null ? new String(error.networkResponse.data) : error.toString());
			}
		});
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		
		// There is nothing to filter until initCityList has set both the data and the adapter.
		if(mDatas == null || mAdapter == null){
			return;
		}
		
		List<CityBean> filterDateList = new ArrayList<CityBean>();
		
		// Empty text restores the full list. Otherwise a city is kept if its name contains the
		// text anywhere, or if getSelling's string for the name starts with it; both checks are
		// case-sensitive. For example, typing "bei" keeps a name whose getSelling string begins
		// "bei", but not one whose string begins "Bei".
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = mDatas;
		}else{
			filterDateList.clear();
			for(CityBean city : mDatas){
				String name = city.getName();
				if(name.indexOf(filterStr.toString()) != -1 || mCharacterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(city);
				}
			}
		}
		
		mAdapter.updateListView(filterDateList);
	}

	@Override
	protected void request() {}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNoDataView.clearMemory();
	}
}
