package com.tencent.singlegame.adsdk.core.data;

import org.json.JSONObject;

public class ParseUtil {

	/** The key's value as a string, or "" when it is missing. */
	public static String parseString(JSONObject json, String key) {
		return json.optString(key, "");
	}
}
