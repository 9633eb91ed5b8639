/*
 * Keeps downloaded bitmaps in one process-wide map keyed by URL and held by soft references, so
 * the garbage collector may drop a bitmap and the next loadImage fetches it again. loadImage
 * answers from the map at once, or returns null and starts a thread that downloads, decodes and
 * caches the image, then calls the listener on that thread.
 */
package com.tencent.singlegame.adsdk.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmaps by URL: one cache for the whole SDK, whatever context asks.
 */
public class ImageManager {

	private static ImageManager mInstance;

	private final Map<String, SoftReference<Bitmap>> mBitmapCache =
			new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	public static synchronized ImageManager from(Context context) {
		if (mInstance == null) {
			mInstance = new ImageManager();
		}
		return mInstance;
	}

	/**
	 * The cached bitmap; else null, and a download whose bitmap is cached and handed to the
	 * listener's updateImage.
	 */
	public Bitmap loadImage(final String url, final String tag,
			final IImageManagerListener listener) {
		if (url == null || url.length() == 0) {
			return null;
		}
		SoftReference<Bitmap> cached = mBitmapCache.get(url);
		// A reference whose bitmap was already collected counts as a miss.
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		// Each miss starts its own thread, so two calls for one URL before the first download
		// lands fetch it twice.
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bm;
					try {
						bm = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// A body that does not decode gives null: nothing is cached and the listener
					// is not called.
					if (bm != null) {
						SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bm);
						mBitmapCache.put(url, ref);
						listener.updateImage(tag, url, ref);
					}
				} catch (Exception e) {
					LogUtils.d("image download failed: " + url + " " + e);
				}
			}
		}.start();
		return null;
	}

	public void removeBitmapCache(String url, int width, int height) {
		if (url != null) {
			mBitmapCache.remove(url);
		}
	}
}
