package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils' request callback, which no registry serves. All calls arrive on the main thread.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Progress: total bytes (-1 when the server does not say) and bytes done so far. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
