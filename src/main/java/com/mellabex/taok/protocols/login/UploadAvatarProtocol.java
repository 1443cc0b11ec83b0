/*
 * Uploads an avatar file on a background thread and reports the outcome to an
 * OnAvatarResponseListener on the handler's thread. uploadAvatar starts a worker that calls
 * HttpUpload.uploadByEntity. A null result posts UPLOAD_ERR; any other string posts UPLOAD_SUC
 * with the raw response. The handler checks that response with getResult and calls
 * onAvatarUploadResponse or onAvatarUploadError. parse and parseFullUrl turn a success response
 * into the image name alone, or into domain plus image name.
 */
package com.mellabex.taok.protocols.login;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.HttpUpload;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarProtocol extends ProtocolAbs {

	private static final String TAG = UploadAvatarProtocol.class.getSimpleName();
	
	public static final String UPLOAD_AVATAR_URL = "/system/uploadAvatar";
	
	public static final String P_KEY = "img";
	
	/**
	 * Message what codes shared between the worker thread and mUpdateHandler.
	 */
	private static final int UPLOAD_ERR = 0;
	private static final int UPLOAD_SUC = 1;
	
	/**
	 * Replaced on each uploadAvatar call; the handler reads it when a message is handled, not when
	 * the upload started.
	 */
	OnAvatarResponseListener mListener;
	public Thread mUpdateThread;
	
	/**
	 * A Handler built with no Looper binds to the Looper of the constructing thread, so this
	 * protocol must be created on a thread that has one.
	 */
	public Handler mUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case UPLOAD_ERR:
				
				if (null != mListener) {
					mListener.onAvatarUploadError();
				}
				
				break;
			case UPLOAD_SUC:

				try {
					String mResult = (String) msg.obj;
					// If getResult throws JSONException, the listener gets onAvatarUploadError for
					// this upload.
					boolean mIsSuc = getResult(null, mResult);
					
					// On success the listener gets the raw response, which parse or parseFullUrl
					// can read; otherwise it gets getResultMsg() instead of the response.
					if (mIsSuc) {
						
						if (null != mListener) {
							mListener.onAvatarUploadResponse(mIsSuc, mResult);
						}
					} else {
						if (null != mListener) {
							
							Log.e("", "--------> 调用上传异常<---------");
							mListener.onAvatarUploadResponse(mIsSuc, getResultMsg());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (null != mListener) {
						mListener.onAvatarUploadError();
					}
				}
				
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * The upload uses this absolute address, not the relative UPLOAD_AVATAR_URL.
	 */
	public String getUrl() {
		return "http://api.example/api/system/uploadAvatar";
	}
	
	/**
	 * If an earlier upload thread is still alive, it is interrupted and its reference dropped
	 * before the new listener and thread are set.
	 */
	public void uploadAvatar(final File file, OnAvatarResponseListener listener) {
		if (null != mUpdateThread && mUpdateThread.isAlive()) {
			mUpdateThread.interrupt();
			mUpdateThread = null;
		}
		
		mListener = listener;
		mUpdateThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the calling thread, sending the file under the form field img.
				String mResult = HttpUpload.uploadByEntity(file, P_KEY, getUrl());
				Log.e("", "++++上传结果： " + mResult);
				if (mResult == null) {
					mUpdateHandler.sendEmptyMessage(UPLOAD_ERR);
				} else {
					Message mMessage = mUpdateHandler.obtainMessage(UPLOAD_SUC);
					mMessage.obj = mResult;
					mUpdateHandler.sendMessage(mMessage);
				}
			}
		});
		mUpdateThread.start();
	}
	
	/**
	 * Returns only image_name, yet domain_name must still be present: getString throws if it is
	 * missing, and then null is returned.
	 */
	public String parse(String response) {
		
		String mImgUrl = null;
		
		try {
			JSONObject jResp = new JSONObject(response);
			jResp.getString("domain_name");
			String mImageName = jResp.getString("image_name");
			
			mImgUrl = mImageName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mImgUrl;
	}
	
	/**
	 * Plain concatenation with no separator, so domain "a/" and image "b.png" give "a/b.png"; if
	 * either field is missing, the result is null.
	 */
	public String parseFullUrl(String response) {
		
		String mImgUrl = null;
		
		try {
			JSONObject jResp = new JSONObject(response);
			String mDomainName = jResp.getString("domain_name");
			String mImageName = jResp.getString("image_name");
			
			mImgUrl = new StringBuilder(mDomainName)
							.append(mImageName).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mImgUrl;
	}
	
	public interface OnAvatarResponseListener {
		public void onAvatarUploadResponse(boolean success, String response);
		public void onAvatarUploadError();
	}
}
