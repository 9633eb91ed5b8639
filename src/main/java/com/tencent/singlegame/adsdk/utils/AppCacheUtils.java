/*
 * Reads and writes long values in the private SharedPreferences file tencent_singlegame_adsdk; get
 * builds a new wrapper each call, but all wrappers share that one file.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's longs (show times, download times), kept in the app's SharedPreferences.
 */
public class AppCacheUtils {

	private final SharedPreferences mPreferences;

	private AppCacheUtils(Context context) {
		mPreferences = context.getSharedPreferences("tencent_singlegame_adsdk",
				Context.MODE_PRIVATE);
	}

	public static AppCacheUtils get(Context context) {
		return new AppCacheUtils(context);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void put(String key, long value) {
		// apply makes the value readable at once and writes it to disk in the background.
		mPreferences.edit().putLong(key, value).apply();
	}
}
