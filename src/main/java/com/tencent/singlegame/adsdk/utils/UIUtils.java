/*
 * Reads the orientation of the Activity given to AdSDK.init, so it must be called after init.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.res.Configuration;

import com.tencent.singlegame.adsdk.AdSDKInner;

public class UIUtils {

	/** Whether the game's screen is in landscape. */
	public static boolean isLandOrienation() {
		return AdSDKInner.getInstance().getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
