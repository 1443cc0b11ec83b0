package com.mellabex.taok.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.mellabex.taok.base.BaseApplication;

import java.util.Map;

/**
 * 封装volley的一些常用请求
 * 
 */
public class VolleyUtils {
	private static VolleyUtils mInstance = null;

	public interface OnImageDownloadListener {
		void OnResponse(Bitmap bitmap);

		void OnError(VolleyError error);
	}

	/**
	 * 单例模式
	 * 
	 * @param context 未使用
	 * @return
	 */
	public synchronized static VolleyUtils getInstance(Context context) {
		// The context is unused. The lock on the method makes sure only one instance is created.
		if (mInstance == null) {
			mInstance = new VolleyUtils();
		}
		return mInstance;
	};

	private VolleyUtils() {

	};

	/**
	 * 发送post请求
	 * 
	 * @param url 请求网址
	 * @param listener 监听
	 * @param errListener 错误监听
	 */
	public void postRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errListener) {
		postRequest(url, null, listener, errListener);
	}

	/**
	 * 发送post请求
	 * 
	 * @param url 请求网址
	 * @param params 请求参数（键值对）
	 * @param errListener 错误监听
	 */
	public void postRequest(String url, final Map<String, String> params,
			Response.ErrorListener errListener) throws NullPointerException {
		postRequest(url, params, null, errListener);
	}

	/**
	 * 发送post请求
	 * 
	 * @param url 请求网址
	 * @param params 请求参数（键值对）
	 * @param listener 监听
	 * @param errListener 错误监听
	 */
	public synchronized void postRequest(String url,
			final Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errListener) throws NullPointerException {
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("null url");
		}
		StringRequest request;
		// 是否需要参数
		if (params == null || params.size() == 0) {
			request = new StringRequest(Request.Method.POST, url, listener, errListener);
		} else {
			request = new StringRequest(Request.Method.POST, url, listener, errListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return params;
				};
			};
		}
		// 设置超时时间
		DefaultRetryPolicy drp = new DefaultRetryPolicy(60000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(drp);
		// 请求数据
		BaseApplication.getInstance().mRequestQueue.add(request);
	}

	/**
	 * 发送get请求，请求网址不能为空
	 * 
	 * @param url
	 * @param params
	 * @param listener
	 * @param errListener
	 */
	public void getRequest(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errListener) {
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException(
					"requested url is not allowed to be empty!");
		}
		if (params != null && params.size() > 0) {
			url = getParamteredUrl(url, params);
		}
		// No retry policy is set here, so Volley's default applies to GET.
		StringRequest request = new StringRequest(Request.Method.GET, url, listener,
				errListener);
		BaseApplication.getInstance().mRequestQueue.add(request);
	}

	/**
	 * 发送get请求，请求网址不能为空
	 * 
	 * @param url
	 * @param listener
	 * @param errListener
	 */
	public void getRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errListener) {
		getRequest(url, null, listener, errListener);
	}

	/**
	 * get请求时附加参数
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private String getParamteredUrl(String url, Map<String, String> params) {
		if (TextUtils.isEmpty(url)) {
			url = null;
		} else if (params != null && params.size() != 0) {
			// 需要参数时拼接到网址后
			StringBuffer urlBuffer = new StringBuffer(url);
			urlBuffer.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				urlBuffer.append(Uri.encode(entry.getKey())).append("=")
						.append(Uri.encode(entry.getValue())).append("&");
			}
			// Removes the trailing "&". For example, {a=1, b=2} gives url?a=1&b=2, in map
			// iteration order. Keys and values are URL-encoded before they are appended.
			url = urlBuffer.deleteCharAt(urlBuffer.length() - 1).toString();
		}
		return url;
	}
	/**
	 * 图片请求
	 * 
	 * @param url
	 * @param config
	 * @param listener
	 * @throws Exception
	 */
	public void imageRequest(String url, Bitmap.Config config, int width, int height,
			final OnImageDownloadListener listener) throws Exception {
		if (TextUtils.isEmpty(url)) {
			throw new Exception("requested url is not allowed to be empty!");
		}
		if (config == null) {
			// RGB_565 uses 2 bytes per pixel and has no alpha.
			config = Bitmap.Config.RGB_565;
		}
		// 宽高和颜色配置用于对图片进行解码
		ImageRequest mImageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// A null listener is allowed, and the result is then dropped.
						if (listener != null) {
							listener.OnResponse(response);
						}
					}
				}, width, height, config, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.OnError(error);
						}
					}
				});

		BaseApplication.getInstance().mRequestQueue.add(mImageRequest);
	}
	/**
	 * 图片请求
	 * 
	 * @param url
	 * @param listener
	 * @throws Exception
	 */
	public void requestImage(String url, int width, int height,
			OnImageDownloadListener listener) throws Exception {
		imageRequest(url, Bitmap.Config.RGB_565, width, height, listener);
	}
}
