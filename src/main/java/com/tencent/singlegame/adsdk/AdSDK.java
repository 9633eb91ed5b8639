package com.tencent.singlegame.adsdk;

import android.app.Activity;

import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;

/**
 * The game's entry to the ad SDK: init it with the game's Activity and the ad data URL, hand in
 * the listeners, report onResume/onPause and whether a level is running, and ask for the ads.
 */
public class AdSDK {

	private static StartADListener mStartADListener;
	private static PauseADListener mPauseADListener;

	public static void init(Activity activity, String adDataUrl) {
		AdSDKInner.getInstance().init(activity);
		AdNetworkHandler.getInstance(activity).requestAdData(adDataUrl);
	}

	public static void setStartADListener(StartADListener listener) {
		mStartADListener = listener;
	}

	public static StartADListener getStartADListener() {
		return mStartADListener;
	}

	public static void setPauseADListener(PauseADListener listener) {
		mPauseADListener = listener;
	}

	public static PauseADListener getPauseADListener() {
		return mPauseADListener;
	}

	public static void showStartAD() {
		AdSDKInner.getInstance().showStartAdView();
	}

	public static void showPauseAD() {
		AdSDKInner.getInstance().showPauseAdView();
	}

	public static void onResume() {
		AdSDKInner.getInstance().mGameFront = true;
	}

	public static void onPause() {
		AdSDKInner.getInstance().mGameFront = false;
	}

	public static void setInGame(boolean inGame) {
		AdSDKInner.getInstance().mInGame = inGame;
	}
}
