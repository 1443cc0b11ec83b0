/*
 * Wraps the app's default SharedPreferences in static put and get helpers, one pair per type. The
 * preferences object is fetched once, by init or by the first put or get, and reused after that;
 * the context argument matters only on that first call. Puts write with commit. Gets return a
 * fixed default when the key is absent.
 */
package com.mellabex.taok.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceManager {


	/**
	 * Null until the first init; once it is set, later contexts are ignored.
	 */
	private static SharedPreferences mSpreference;

	public static void init(Context context){
		if(mSpreference == null){
			mSpreference = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	public static void putSpreferenceData_Integer(Context context,String key, int data){
		if(mSpreference == null){
			init(context);
		}
		// commit blocks until the write is stored, so calling this on the main thread does disk
		// work there.
		mSpreference.edit().putInt(key, data).commit();
	}

	public static void putSpreferenceData_String(Context context,String key, String data){
		if(mSpreference == null){
			init(context);
		}
		mSpreference.edit().putString(key, data).commit();
	}

	public static void putSpreferenceData_Boolean(Context context,String key, boolean data){
		if(mSpreference == null){
			init(context);
		}
		mSpreference.edit().putBoolean(key, data).commit();
	}

	public static void putSpreferenceData_Float(Context context,String key, float data){
		if(mSpreference == null){
			init(context);
		}
		mSpreference.edit().putFloat(key, data).commit();
	}

	public static void putSpreferenceData_Long(Context context,String key, long data){
		if(mSpreference == null){
			init(context);
		}
		mSpreference.edit().putLong(key, data).commit();
	}

	/**
	 * @return -1 if key not set
	 */
	public static int getSpreferenceData_Integer(Context context,String key){
		if(mSpreference == null){
			init(context);
		}
		// A stored -1 cannot be told apart from a missing key. Reading a key that was stored under
		// another type throws ClassCastException.
		return mSpreference.getInt(key, -1);
	}

	/**
	 * @return null if key not set
	 */
	public static String getSpreferenceData_String(Context context,String key){
		if(mSpreference == null){
			init(context);
		}
		// null is the only sign that the key is absent.
		return mSpreference.getString(key, null);
	}

	/**
	 * @return false if key not set
	 */
	public static boolean getSpreferenceData_Boolean(Context context,String key){
		if(mSpreference == null){
			init(context);
		}
		return mSpreference.getBoolean(key, false);
	}

	/**
	 * @return -1.0f if key not set
	 */
	public static float getSpreferenceData_Float(Context context,String key){
		if(mSpreference == null){
			init(context);
		}
		return mSpreference.getFloat(key, -1.0f);
	}

	/**
	 * @return -1l if key not set
	 */
	public static long getSpreferenceData_Long(Context context,String key){
		if(mSpreference == null){
			init(context);
		}
		return mSpreference.getLong(key, -1l);
	}


}
