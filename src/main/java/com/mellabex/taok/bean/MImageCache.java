package com.mellabex.taok.bean;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.mellabex.taok.utils.LruCacheUtils;

/**
 * The memory cache behind the app's Volley ImageLoader: bitmaps are kept in the shared LRU cache
 * of LruCacheUtils, keyed by Volley's cache key.
 */
public class MImageCache implements ImageLoader.ImageCache {

	private LruCacheUtils mCache = new LruCacheUtils();

	/**
	 * A miss, or a failing cache, gives null so Volley loads the image from the network.
	 */
	@Override
	public Bitmap getBitmap(String url) {
		try {
			return mCache.get(url);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		try {
			mCache.put(url, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
