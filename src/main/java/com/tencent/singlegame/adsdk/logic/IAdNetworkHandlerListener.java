package com.tencent.singlegame.adsdk.logic;

public interface IAdNetworkHandlerListener {

	/** Called on the UI thread once the ad data is in AdNetworkHandler's fields. */
	void onNetworkAdDataGet();
}
