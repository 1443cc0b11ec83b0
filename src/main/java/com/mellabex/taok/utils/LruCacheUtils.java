/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, with the limit counted in
 * bytes rather than entries. The cache is static, so the first constructor call creates it and
 * every later instance shares it, whatever size that instance passes. The methods are synchronized
 * on the instance. get and put throw when the cache is absent; remove and clear skip it.
 */
package com.mellabex.taok.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

/**
 * 用于缓存的LRU(最近最少使用)算法
 * 
 */
public class LruCacheUtils {
	private static LruCache<String, Bitmap> mLruCache;
	/**
	 * 默认最大内存为10M
	 */
	private static final int DEFAULT_MAX_CACHE = 10 * 1024 * 1024;// 10M
	private int maxCahceSize = DEFAULT_MAX_CACHE;

	public LruCacheUtils() {
		if (mLruCache == null) {
			mLruCache = new LruCache<String, Bitmap>(maxCahceSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// The size is the row stride times the height. For example, 400 bytes per row
					// and 100 rows count as 40,000 bytes against the limit.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
	}

	/**
	 * 设置缓存的大小，单位为字节
	 * 
	 * @param max
	 */
	public LruCacheUtils(int max) {
		// max only applies when no cache exists yet. Once one is built, this constructor leaves it
		// unchanged.
		if (mLruCache == null) {
			mLruCache = new LruCache<String, Bitmap>(max) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
	}

	public synchronized Bitmap get(String key) throws Exception {
		if (mLruCache == null) {
			throw new NullPointerException(
					"lru cache is null,please initallize first!");
		}
		return mLruCache.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) throws Exception {
		if (mLruCache == null) {
			throw new NullPointerException(
					"lru cache is null,please initallize first!");
		}
		if (TextUtils.isEmpty(key) || bitmap == null) {
			throw new NullPointerException("key or bitmap is null!");
		}
		mLruCache.put(key, bitmap);

	}

	public synchronized void remove(String key) {
		if (!TextUtils.isEmpty(key) && mLruCache != null
				&& mLruCache.get(key) != null) {
			mLruCache.remove(key);
		}
	};

	public synchronized void clear() {
		if (mLruCache != null) {
			mLruCache.evictAll();
		}
	}

}
