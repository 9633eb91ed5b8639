package com.tencent.singlegame.adsdk.utils;

import android.content.Context;

public class ResourceUtils {

	/** The style's id by name in the game's package, 0 when there is none. */
	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}
}
