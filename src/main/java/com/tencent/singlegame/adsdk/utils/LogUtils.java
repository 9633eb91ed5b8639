/*
 * Writes debug and info messages to Android's log under one fixed tag.
 */
package com.tencent.singlegame.adsdk.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "TencentSingleGameAdSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
