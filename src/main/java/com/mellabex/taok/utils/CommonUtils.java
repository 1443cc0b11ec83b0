/*
 * Static helpers used across the app. They cover login and first-start values in shared
 * preferences through SharePreferenceManager, and photo handling: EXIF rotation, rotating,
 * upscaling, saving, cache paths and timestamped file names. Others join bean lists into
 * comma-separated strings, match selected coupons, build a relative time label, convert full-width
 * text, parse QR JSON, show a re-login dialog and set error text on NoDataWebview. The class has
 * no fields; shared state lives in preferences and in BaseApplication's hasLogined and
 * isReLoginDialogShowing flags.
 */
package com.mellabex.taok.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.bean.ImageType;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.view.NoDataWebview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree 旋转的角度
	 */
	public static int getPictureDegree(String path) {
		// A missing tag, an unreadable file or any orientation other than the three rotations
		// gives 0. The result suits rotateImage.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 设置是否为首次启动
	 */
	public static void setIsFirstStart(Context context, boolean isFirstStart) {
		SharePreferenceManager.putSpreferenceData_Boolean(context,
				"isFirstStart", isFirstStart);
	}

	/**
	 * 是否为首次启动
	 */
	public static boolean getIsFirstStart(Context context) {
		// Reads the default SharedPreferences and returns true when the key is absent, so a fresh
		// install counts as a first start.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstStart", true);
	}

	/**
	 * 保存会员ID
	 */
	public static void setLoginMemberId(Context context, String member_id) {
		// Empty values are ignored and the earlier id stays; the token, key, mobile and pay
		// password setters below follow the same rule.
		if (!TextUtils.isEmpty(member_id))
			SharePreferenceManager.putSpreferenceData_String(context,
					"Login_Member_Id", member_id);
	}

	/**
	 * 保存登录凭证
	 */
	public static void setLoginToken(Context context, String token) {
		if (!TextUtils.isEmpty(token))
			SharePreferenceManager.putSpreferenceData_String(context,
					"Login_Token", token);
	}

	/**
	 * 保存登录秘钥
	 */
	public static void setLoginKey(Context context, String key) {
		if (!TextUtils.isEmpty(key))
			SharePreferenceManager.putSpreferenceData_String(context,
					"Login_Key", key);
	}

	/**
	 * 保存手机号码
	 */
	public static void setLoginMobile(Context context, String mobile) {
		if (!TextUtils.isEmpty(mobile))
			SharePreferenceManager.putSpreferenceData_String(context,
					"Login_Mobile", mobile);
	}

	/**
	 * 保存支付密码的哈希
	 */
	public static void setLoginPayPassword(Context context, String payPassword) {
		// The plain input is not written here; the stored value is what EncriptUtils.hashPassword
		// returns.
		if (!TextUtils.isEmpty(payPassword))
			SharePreferenceManager.putSpreferenceData_String(context,
					"LoginPayPassword", EncriptUtils.hashPassword(payPassword));
	}

	/**
	 * 保存登录状态
	 */
	public static void setLoginFlag(Context context, boolean flag) {
		// Unlike the string setters, this writes unconditionally, so passing false clears the
		// flag.
		SharePreferenceManager.putSpreferenceData_Boolean(context,
				"Login_or_Not", flag);
	}

	/**
	 * 获取会员ID
	 */
	public static String getLoginMemberId(Context context) {
		return SharePreferenceManager.getSpreferenceData_String(context,
				"Login_Member_Id");
	}

	/**
	 * 获取登录凭证
	 */
	public static String getLoginToken(Context context) {
		return SharePreferenceManager.getSpreferenceData_String(context,
				"Login_Token");
	}

	/**
	 * 获取登录秘钥
	 */
	public static String getLoginKey(Context context) {
		return SharePreferenceManager.getSpreferenceData_String(context,
				"Login_Key");
	}

	/**
	 * 获取手机号码
	 */
	public static String getLoginMobile(Context context) {
		return SharePreferenceManager.getSpreferenceData_String(context,
				"Login_Mobile");
	}

	/**
	 * 获取支付密码的哈希（EncriptUtils.checkPassword 可校验）
	 */
	public static String getLoginPayPassword(Context context) {
		return SharePreferenceManager.getSpreferenceData_String(context,
				"LoginPayPassword");
	}

	/**
	 * 获取登录状态
	 */
	public static boolean getLoginFlag(Context context) {
		return SharePreferenceManager.getSpreferenceData_Boolean(context,
				"Login_or_Not");
	}

	/**
	 * 获取图片缓存文件夹
	 */
	public static String getImageCacheDir() {
		// Throws IllegalArgumentException when no SD card is present, so callers must handle that
		// case. Otherwise the result is the SD card path plus /APoint/images, with no trailing
		// slash.
		if (!FileUtils.isSDCardExits()) {
			throw new IllegalArgumentException("SD卡不可用!");
		}
		// sd 卡可用的情况下返回 sd卡的路径
		String tmpDIR = FileUtils.getSDCardPath();
		return new StringBuilder(String.valueOf(tmpDIR)).append("/").append("APoint").append("/").append("images").toString();
	}

	public static String getImageType(ImageType type) {
		// Any other type gives an empty suffix.
		String mIMAG_TYPE = "";
		switch (type) {
		case CAMERA:
			mIMAG_TYPE = "_camera";
			break;
		case ALBUM:
			mIMAG_TYPE = "_album";
			break;
		case COMMON:
			mIMAG_TYPE = "_common";
			break;
		default:
			break;
		}
		return mIMAG_TYPE;
	}

	public static String getFileName(ImageType type, String suffix) {
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateTemp = formater.format(System.currentTimeMillis());
		String cacheType = getImageType(type);
		suffix = TextUtils.isEmpty(suffix) ? ".jpg" : suffix;
		// Example: CAMERA with a null suffix gives fourteen digits of local time followed by
		// _camera.jpg. A given suffix is appended as is, so it must include its dot.
		return new StringBuilder(dateTemp).append(cacheType).append(suffix).toString();
	}

	/**
	 * Returns null when the Intent or its data Uri is null, or when the image cannot be read.
	 */
	public static Bitmap getAlbumBitmap(Activity activity, Intent data){
		Bitmap bmp = null;
		if(null != data){	
			Uri mImageUri = data.getData();
			if (null != mImageUri) {
				try {
					bmp = MediaStore.Images.Media
							.getBitmap(activity.getContentResolver(),
									mImageUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
	
	public static String getPathFromUri(Activity activity, Uri uri){
		String path = null;
		if (!TextUtils.isEmpty(uri.toString())) {
			if (uri.toString().startsWith("file:")) {
				if (uri.toString().length() >= 8)
					path = uri.toString().substring(7);
			} else {
				String[] projection = { MediaStore.MediaColumns.DATA };
				Cursor cursor = activity.managedQuery(uri, projection, null,
						null, null);
				if (null != cursor) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
			}
		}
		return path;
	}
	
	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int getPhotoDegree(String path) {
		// Same mapping as getPictureDegree: ROTATE_90, ROTATE_180 and ROTATE_270 give those
		// angles, and anything else gives 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/* 旋转图片
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotateImage(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// createBitmap returns a new bitmap sized to the rotated image; for example, a 400x300
		// bitmap turned by 90 comes back 300x400.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * 保存图片
	 */
	public static void saveBitmap(Bitmap bmp, String imagePath) {
		if (null != bmp && !TextUtils.isEmpty(imagePath)) {
			// Splits the path at its last slash into directory and file name and saves at quality
			// 100, so imagePath must contain a slash.
			String directoryPath = imagePath.substring(0,imagePath.lastIndexOf("/"));
			String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
			BitmapUtils.saveBitmap(bmp, fileName, directoryPath, 100);
		}
	}
	
	/*
	 * 缩放图片
	 */
	public static Bitmap scalImage(Bitmap bitmap, int desWidth, int desHeight) {

		// Scales up only when both sides are smaller than the target. It uses the larger ratio, so
		// the result reaches the target in both directions; otherwise the bitmap comes back
		// unchanged. Example: 100x50 with target 200x200 gives ratios 2 and 4, so scale 4 and a
		// 400x200 result.
		if (null != bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Log.i("", "----裁剪图片宽： " + width);
			Log.i("", "----裁剪图片高： " + height);

			// 设置想要的大小
			float newWidth = desWidth;
			float newHeight = desHeight;

			// 图片宽高都小于指定大小时放大
			if (width < newWidth && height < newHeight) {

				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				float scale;

				if (scaleWidth > scaleHeight) {
					scale = scaleWidth;
				} else {
					scale = scaleHeight;
				}

				// CreateMatrix
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				// 得到新的图片
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);

			}
		} else
			bitmap = null;

		return bitmap;

	}
	
	/**
	 * 从LabelBean列表中获取ID串和name串
	 */
	public static String getArrString(List<LabelBean> datas) {
		if (datas == null || datas.size() == 0)
			return null;

		// Joins ids with commas and removes the trailing one, so ids 3 and 7 give "3,7".
		StringBuffer mIDS = new StringBuffer();
		for (LabelBean item: datas){
			mIDS.append(item.getID()).append(",");
		}

		mIDS.deleteCharAt(mIDS.length() - 1);

		return mIDS.toString();
	}
	
	/**
	 * Joins names the same way as getArrString; a null or empty list gives null.
	 */
	public static String getArrName(List<LabelBean> datas) {
		if (datas == null || datas.size() == 0)
			return null;

		StringBuffer mNames = new StringBuffer();
		for (LabelBean item: datas){
			mNames.append(item.getName()).append(",");
		}

		mNames.deleteCharAt(mNames.length() - 1);

		return mNames.toString();
	}	
	
	/**
	 * 获取根据给定的路径图片文件，如果不存在，则为空
	 */
	public static File getFile(String path) {
		File file = null;
		if (TestUtils.isEmpty(path)) {
			return null;
		}
		file = new File(path);

		// A path that does not exist gives null rather than a File object.
		if (!file.exists()) {
			file = null;
		}
		return file;
	}
	
	// 把时间转换成固定格式
	public static String showDate(String time) {
		// Parses yyyy-MM-dd HH:mm and picks a label by age. Under an hour gives minutes ago, e.g.
		// 25 minutes gives "25分钟前". The same calendar day gives HH:mm, the same year gives MM.dd
		// HH:mm, and anything older gives the full date again. Null or empty input is returned as
		// given.
		String showdate = time;
		if (time == null || time.isEmpty()) {
			return showdate;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		ParsePosition pos = new ParsePosition(0);
		Date oldDate = formatter.parse(time, pos);
		Date nowDate = new Date();
		Calendar oldCal = Calendar.getInstance();
		oldCal.setTime(oldDate);

		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(nowDate);
		if (nowDate.getTime() - oldDate.getTime() < 60 * 60 * 1000) {
			// 小于1小时内的转换成分钟
			int min = (int) ((nowDate.getTime() - oldDate.getTime()) / (60 * 1000));
			showdate = min + "分钟前";
		} else {
			if (nowCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
					&& nowCal.get(Calendar.DAY_OF_YEAR) == oldCal
					.get(Calendar.DAY_OF_YEAR)) {
				// 今天的显示时间 如10:25
				formatter = new SimpleDateFormat("HH:mm");
				showdate = formatter.format(oldDate);
			} else {
				if (nowCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)) {
					// 不是今天 是今年 3.22 20:30 这种
					formatter = new SimpleDateFormat("MM.dd HH:mm");
					showdate = formatter.format(oldDate);
				} else {
					// 如果不是今年 就显示 2011-3-22 20:30 这种
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					showdate = formatter.format(oldDate);
				}
			}
		}
		return showdate;
	}
	
	/**
	 * 从优惠券列表中获取ID列表
	 */
	public static String getIDS(List<PrefBean> datas){
		// Skips items with an empty id and only removes a trailing comma when something was
		// appended. So an empty or all-blank list gives "", while a null list gives null.
		if(datas != null){
			StringBuffer mIDS = new StringBuffer();
			for(PrefBean item:datas) {
				if(!TextUtils.isEmpty(item.getId()))
					mIDS.append(item.getId()).append(",");
			}
			if(mIDS.length() > 0)
				mIDS.deleteCharAt(mIDS.length() - 1);
			return mIDS.toString();
		} else 
			return null;  
	}
	
	/**
	 * 全角转半角
	 */
	public static String toDBC(String solid) { 	  
        // Maps the ideographic space 12288 to an ASCII space. Each full-width character from 65281
        // to 65374 is shifted down by 65248 to its ASCII form, so full-width A (65313) becomes 'A'
        // (65). Other characters are kept.
        char[] mSolid = solid.toCharArray();  
        for (int mI = 0; mI < mSolid.length; mI ++) {  
            if (mSolid[mI] == 12288) { 
                mSolid[mI] = 32;  
            } else if (mSolid[mI] > 65280 && mSolid[mI] < 65375) {  
                mSolid[mI] = (char) (mSolid[mI] - 65248);
            }  
        }  
	  
        return new String(mSolid);  
    } 
	
	/**
	 * 合并选中的优惠券ID
	 */
	public static void mergeSelected(List<PrefBean> checked, List<PrefBean> data) {
		// Sets hasChecked on each data item whose id equals the non-empty id of a checked item;
		// only the first match per checked item is marked. Items are never unmarked here, and the
		// method does nothing when either list is null or empty.
		if(null != data && data.size() != 0 && null != checked && checked.size() != 0){
			int mCS = checked.size();
			int mDS = data.size();
			PrefBean mPref_Checked;
			PrefBean mPref_Data;
			for(int mI = 0; mI < mCS; mI ++){
				mPref_Checked = checked.get(mI);
				Log.e("", "------选中项的ID: " + mPref_Checked.getId());
				for(int mJ = 0; mJ < mDS; mJ ++){
					mPref_Data = data.get(mJ);
					Log.d("", "------数据的ID: " + mPref_Data.getId());
					if(!TextUtils.isEmpty(mPref_Checked.getId()) && mPref_Checked.getId().equals(mPref_Data.getId())){
						data.get(mJ).setHasChecked(true);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns a map holding only those of request, id and value that the JSON has, or null when
	 * the text is not a valid JSON object.
	 */
	public static Map<String, String> parseQRResult(String json){
		Map<String, String> data = null;
		try {
			data = new HashMap<String, String>();
			JSONObject mObj = new JSONObject(json);
			
			if(mObj.has("request"))
				data.put("request", mObj.getString("request"));
			if(mObj.has("id"))
				data.put("id", mObj.getString("id"));
			if(mObj.has("value"))
				data.put("value", mObj.getString("value"));
		} catch (JSONException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/*
	 * 判断对象是否存在于某个列表中
	 */
	public static int contains(List<PrefBean> datas, PrefBean item){
		// Matches by id, not by equals on the bean. Returns the first matching index, or -1 when
		// nothing matches, either argument is null or the list is empty.
		if(null != datas && datas.size() != 0 && item != null){
			int mSize = datas.size();
			for(int mI = 0; mI < mSize; mI ++){
				PrefBean mItem = datas.get(mI);
				if(mItem.getId().equals(item.getId()))
					return mI;
			}
			return -1;
		}else
			return -1;
	}
	
	public static boolean isLoginStatus(final Context mContext){
		// When logged out it returns false. The isReLoginDialogShowing flag is set before the
		// dialog is shown and reset by either button, so repeated calls add no second dialog while
		// one is open. Confirming opens LoginActivity with LoginFrom set to Activity_Finish.
		if(!BaseApplication.getInstance().hasLogined){
			if(!BaseApplication.getInstance().isReLoginDialogShowing){
				BaseApplication.getInstance().isReLoginDialogShowing = true;
				new SimpleDialog(mContext
						, "登录已过期，重新登录？", null, "取消", "去登录"
						, new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								BaseApplication.getInstance().isReLoginDialogShowing = false;
							}}
						, new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								BaseApplication.getInstance().isReLoginDialogShowing = false;
								Intent intent = new Intent(mContext, LoginActivity.class);
								intent.putExtra("LoginFrom", "Activity_Finish");
								mContext.startActivity(intent);
							}}, 0).show();
			}
			return false;
		}else
			return true;
		
	}
	
	/**
	 * 加密支付账号
	 * @param sAccount
	 * @return
	 */
	public static String encodePayAccount(String sAccount) {
		// Accounts longer than seven characters keep the first three and last four characters
		// around ****, so abcdefghij becomes abc****ghij. Shorter or null input is returned
		// unchanged.
		if (sAccount != null && sAccount.length() > 7) {
			StringBuffer sb = new StringBuffer();
			sb.append(sAccount.substring(0, 3)).append("****");
			sb.append(sAccount.substring(sAccount.length() - 4, sAccount.length()));
			return sb.toString();
		}
		return sAccount;
	}
	
	/**
	 * 从AdInfo的列表中获取图片地址的列表
	 */
	public static List<String> getStringList(List<AdInfo> data){
		// The output keeps the same length and order as data, so index i still matches the i-th
		// ad; null input gives null.
		if(data == null)
			return null;
		List<String> mStringList = new ArrayList<String>();
		
		int mSize = data.size();
		for(int mI = 0; mI < mSize; mI ++){
			String url = data.get(mI).getImagUrl();
			if(!TextUtils.isEmpty(url))
				mStringList.add(url);
			else
				mStringList.add("a"); //在网址不正确的情况下做占位之用
		}
		return mStringList;
	}
	
	/**
	 * Only null counts as blank; an empty list returns false.
	 */
	public static boolean isBlank(List list){
		if(list == null)
			return true;
		else
			return false;
	}
	
	/**
	 * 判断是否为Gif图片
	 */
	public static boolean isGif(String url){
		// Compares the text after the last dot with .gif, case-sensitively. So a.gif gives true,
		// while a.GIF and a.gif?x=1 give false.
		if(!TextUtils.isEmpty(url)
				&& url.contains(".")
				&& url.substring(url.lastIndexOf(".")).equals(".gif"))
			return true;
		else
			return false;
	}
	
	public static void OnErrorWebviewSet(Resources mResources, NoDataWebview mNoDataView, VolleyError error){
		mNoDataView.setImgClickEnable(true);
		// A missing networkResponse or status 1001 shows the network error text, anything
		// else the general one.
		if(error.networkResponse == null || error.networkResponse.statusCode == 1001)
			mNoDataView.setDes(mResources.getString(R.string.network_error_info));
		else
			mNoDataView.setDes(mResources.getString(R.string.other_error_info));
	}
	
	public static void OnOtherErrorWebviewSet(Resources mResources, NoDataWebview mNoDataView){
		// Uses the general error text whatever the cause, after enabling image clicks as
		// OnErrorWebviewSet does.
		mNoDataView.setImgClickEnable(true);
		mNoDataView.setDes(mResources.getString(R.string.other_error_info));
	}
	
	
}
