package com.mellabex.taok.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Files and the external storage.
 */
public class FileUtils {

	/**
	 * The file fileName in dir; dir is created when missing.
	 */
	public static File getFile(String dir, String fileName) {
		File parent = new File(dir);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		return new File(parent, fileName);
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isSDCardExits() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}
}
