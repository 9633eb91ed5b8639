package com.tencent.singlegame.adsdk.logic;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the ad data from the ad server into its fields, tells the registered listeners, and
 * sends the stats back to the ad server. One instance whatever context asks.
 */
public class AdNetworkHandler {

	private static AdNetworkHandler mInstance;

	public JSONArray mDefalutGameInfoJson;
	public String vStartImgUrl = "";
	public String hStartImgUrl = "";
	public String vStopImgUrl = "";
	public String hStopImgUrl = "";
	/** Minutes between two shows of the start and the pause ad. */
	public int actionDisplayFrequency;
	public int stopDisplayFrequency;
	/** Negative: the ad is no longer shown once its game was downloaded. */
	public int actionNoLongerShow;
	public int stopNoLongerShow;

	private String mAdDataUrl;
	private final Map<String, IAdNetworkHandlerListener> mListeners =
			new LinkedHashMap<String, IAdNetworkHandlerListener>();

	public static synchronized AdNetworkHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AdNetworkHandler();
		}
		return mInstance;
	}

	/** A listener registered again under the same key replaces the earlier one. */
	public synchronized void registerNetworkDataListener(String key,
			IAdNetworkHandlerListener listener) {
		mListeners.put(key, listener);
	}

	public synchronized void unregisterNetworkDataListener(String key) {
		mListeners.remove(key);
	}

	/** Fetches adDataUrl off the UI thread, then fills the fields on it. */
	public void requestAdData(final String adDataUrl) {
		mAdDataUrl = adDataUrl;
		new Thread() {
			public void run() {
				try {
					final JSONObject json = new JSONObject(new String(
							read(adDataUrl), "UTF-8"));
					AdSDKInner.getInstance().runOnUIThread(new Runnable() {
						public void run() {
							onAdDataGet(json);
						}
					});
				} catch (Exception e) {
					LogUtils.d("ad data failed: " + adDataUrl + " " + e);
				}
			}
		}.start();
	}

	private void onAdDataGet(JSONObject json) {
		vStartImgUrl = resolve(ParseUtil.parseString(json, "vStartImgUrl"));
		hStartImgUrl = resolve(ParseUtil.parseString(json, "hStartImgUrl"));
		vStopImgUrl = resolve(ParseUtil.parseString(json, "vStopImgUrl"));
		hStopImgUrl = resolve(ParseUtil.parseString(json, "hStopImgUrl"));
		actionDisplayFrequency = json.optInt("actionDisplayFrequency");
		stopDisplayFrequency = json.optInt("stopDisplayFrequency");
		actionNoLongerShow = json.optInt("actionNoLongerShow");
		stopNoLongerShow = json.optInt("stopNoLongerShow");
		mDefalutGameInfoJson = json.optJSONArray("gameInfo");
		ArrayList<IAdNetworkHandlerListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IAdNetworkHandlerListener>(mListeners.values());
		}
		for (IAdNetworkHandlerListener listener : listeners) {
			listener.onNetworkAdDataGet();
		}
	}

	/** A relative URL is taken against the ad data URL; an empty one stays empty. */
	private String resolve(String url) {
		try {
			return TextUtils.isEmpty(url) ? url : new URL(new URL(mAdDataUrl), url).toString();
		} catch (Exception e) {
			return url;
		}
	}

	/** Reports tlog?type=..&action=..&index=.. to the ad server, off the UI thread. */
	public void sendTLogStat(int type, int action, ArrayList<Integer> index) {
		final String url = resolve("tlog?type=" + type + "&action=" + action
				+ "&index=" + TextUtils.join(",", index));
		new Thread() {
			public void run() {
				try {
					read(url);
				} catch (Exception e) {
					LogUtils.d("stat failed: " + url + " " + e);
				}
			}
		}.start();
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
