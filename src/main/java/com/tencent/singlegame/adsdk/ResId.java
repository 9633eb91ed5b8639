/*
 * Resolves the ad dialog's layout and view ids at run time by resource name and type, in the
 * package of the Activity given to AdSDK.init, so init must run before any of these lookups.
 */
package com.tencent.singlegame.adsdk;

import android.content.Context;

/**
 * The SDK's resources, looked up by name in the game's package.
 */
public class ResId {

	private static int getId(String name, String type) {
		Context context = AdSDKInner.getInstance().getContext();
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int get_tencent_singlegame_dialog_imgad() {
		return getId("tencent_singlegame_dialog_imgad", "layout");
	}

	public static int get_tencent_singlegame_adsdk_imgad_close() {
		return getId("tencent_singlegame_adsdk_imgad_close", "id");
	}

	public static int get_tencent_singlegame_adsdk_imgad_iv() {
		return getId("tencent_singlegame_adsdk_imgad_iv", "id");
	}
}
