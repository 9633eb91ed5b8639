package com.tencent.singlegame.adsdk.core.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public interface IImageManagerListener {

	/** Called off the UI thread once the image from url is downloaded and cached. */
	void updateImage(String tag, String url, SoftReference<Bitmap> bm);
}
