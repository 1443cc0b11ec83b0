package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils' HTTP helper, which no registry serves: a small working download. It fetches the
 * URL with HttpURLConnection on a background thread into the target file and reports to the callback
 * on the main thread.
 */
public class HttpUtils {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url to the file at target (its folders are made), replacing any file there. The
	 * callback hears onStart, onLoading as bytes arrive, then onSuccess with the File or onFailure.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = fetch(url, new File(target), callback);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final HttpException e) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils-download").start();
	}

	private File fetch(String url, File file, final RequestCallBack<File> callback) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
			final long total = conn.getContentLengthLong();
			File dir = file.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs())
				throw new HttpException("cannot make " + dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					final long current = done;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoading(total, current, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
