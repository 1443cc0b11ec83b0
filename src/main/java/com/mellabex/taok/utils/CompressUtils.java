package com.mellabex.taok.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks large images before they are saved and uploaded.
 */
public class CompressUtils {

	private static final int MAX_SIDE = 800;
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * Returns a new bitmap at most MAX_SIDE on its longer side, re-encoded as JPEG at the
	 * highest quality that fits in MAX_BYTES (down to quality 10). The source is left as is.
	 */
	public static Bitmap compressBitmap(Bitmap bmp) {
		Bitmap scaled = bmp;
		int longest = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longest > MAX_SIDE) {
			scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * MAX_SIDE / longest,
					bmp.getHeight() * MAX_SIDE / longest, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		if (scaled != bmp) {
			scaled.recycle();
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
