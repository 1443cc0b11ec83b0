package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's share image, which no registry serves: holds a bitmap or a
 * drawable resource id.
 */
public class UMImage {
	private Bitmap mBitmap;
	private int mResId;

	public UMImage(Context context, Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
