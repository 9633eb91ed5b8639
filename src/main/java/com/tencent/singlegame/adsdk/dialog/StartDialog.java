/*
 * Shows a start-screen image ad as a dialog. Its picture URLs, display rules and download target
 * all come from the AdNetworkHandler singleton. Either constructor runs init, which registers the
 * dialog for network data, sizes the window, wires the close and image clicks, and then calls
 * setUIData. onNetworkAdDataGet repeats setUIData whenever fresh data arrives. Only a cached
 * bitmap leads on to the frequency and download checks and then realShow. dismiss frees the image,
 * unregisters the listener and notifies StartADListener.
 */
package com.tencent.singlegame.adsdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.ResId;
import com.tencent.singlegame.adsdk.StartADListener;
import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.core.image.IImageManagerListener;
import com.tencent.singlegame.adsdk.core.image.ImageManager;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.logic.IAdNetworkHandlerListener;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.ResourceUtils;
import com.tencent.singlegame.adsdk.utils.UIUtils;
import com.tencent.singlegame.adsdk.widget.AsyncImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class StartDialog extends BaseDialog implements
		IAdNetworkHandlerListener, IImageManagerListener {

	/**
	 * The only list element in every sendTLogStat call here, and the index passed to
	 * clickDownloadItem.
	 */
	public static final int INDEX = 6;
	/**
	 * Tag for ImageManager.loadImage; updateImage acts only on callbacks carrying it.
	 */
	public static final String START_IMG = "STARTIMG";

	/**
	 * URL last requested by setUIData, and the key dismiss evicts from the ImageManager cache.
	 */
	private String startImageUrl = "";
	private AsyncImageView asyncIv;
	private IAdViewCloseListener closeListener;
	/**
	 * Read once in init from AdSDK; realShow calls onStartADShow on it and dismiss calls
	 * onStartADClose.
	 */
	private StartADListener mStartADListener;

	/**
	 * Takes an explicit theme; the one-argument constructor looks up the SDK dialog style by name
	 * instead.
	 */
	public StartDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public StartDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context,
				"TencentSingleGameSDKCustomDialogStyle"));
		init(context);
	}

	private void init(Context context) {
		// Registered under the class name, the same key dismiss uses to unregister.
		AdNetworkHandler.getInstance(context).registerNetworkDataListener(
				StartDialog.class.getName(), this);
		mStartADListener = AdSDK.getStartADListener();

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int dialogId = ResId.get_tencent_singlegame_dialog_imgad();
		View view = LayoutInflater.from(context).inflate(dialogId, null);
		// 当前手机的横竖屏幕
		UIUtils.isLandOrienation();

		// The dialog is 80% of the shorter side with a 2:3 or 3:2 shape: 720x1280 portrait gives
		// 576 by 864, and a square screen takes the landscape branch.
		if (mDisplayHeight > mDisplayWidth) {
			// is portrait
			layout.width = (int) (mDisplayWidth * 0.8);
			layout.height = (int) (layout.width * 1.5);

		} else {
			layout.height = (int) (mDisplayHeight * 0.8);
			layout.width = (int) (layout.height * 1.5);
		}

		setContentView(view, layout);

		int close = ResId.get_tencent_singlegame_adsdk_imgad_close();
		View closeView = view.findViewById(close);
		// Closes only if the host Activity is not finishing and the dialog is showing; any
		// exception is printed.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					boolean finish = false;
					if (mContext instanceof Activity) {
						Activity activity = (Activity) mContext;
						finish = activity.isFinishing();
					}

					if (!finish) {
						if (isShowing()) {
							if (closeListener != null) {
								closeListener.onAdDialogDismiss();
							}
							dismiss();
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
		int iv = ResId.get_tencent_singlegame_adsdk_imgad_iv();
		asyncIv = view.findViewById(iv);
		asyncIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked ad is the last entry of mDefalutGameInfoJson; an empty array throws
				// inside the try and is only printed.
				if (AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson != null) {
					int size = AdNetworkHandler
							.getInstance(mContext).mDefalutGameInfoJson
							.length();
					try {
						JSONObject gameInfoJsonObj = (JSONObject) AdNetworkHandler
								.getInstance(mContext).mDefalutGameInfoJson
								.get(size - 1);
						if (gameInfoJsonObj != null) {
							// Stat type 1 here against 2 in PauseDialog.
							StartDialog.this.dismiss();
							// 添加统计信息
							AdNetworkHandler.getInstance(mContext)
									.sendTLogStat(1, 2,
											new ArrayList<Integer>(Arrays
													.asList(INDEX)));
							StartDialog.clickDownloadItem(mContext,
									gameInfoJsonObj, 1, INDEX);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Makes an immediate attempt in case the data and image are already cached.
		setUIData();
	}

	/**
	 * Reads the screen size on every call, so the portrait or landscape URL tracks the orientation
	 * at the time of the data update.
	 */
	public void setUIData() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		mDisplayWidth = mDisplayMetrics.widthPixels;
		mDisplayHeight = mDisplayMetrics.heightPixels;

		startImageUrl = "";
		UIUtils.isLandOrienation();
		if (mDisplayHeight > mDisplayWidth) {
			// is portrait
			startImageUrl = AdNetworkHandler.getInstance(mContext).vStartImgUrl;
		} else {
			startImageUrl = AdNetworkHandler.getInstance(mContext).hStartImgUrl;
		}
		// A null return ends this call without showing; display then depends on the updateImage
		// callback this call registers.
		final Bitmap bm = ImageManager.from(
				AdSDKInner.getInstance().getContext()).loadImage(startImageUrl,
				START_IMG, this);

		if (bm != null) {
			if (asyncIv != null) {
				AdSDKInner.getInstance().runOnUIThread(new Runnable() {
					public void run() {
						asyncIv.setImageBitmap(bm);
						// In game, the dialog is dismissed instead of shown.
						if (!AdSDKInner.getInstance().mInGame) {
							long currentTime = System.currentTimeMillis();
							try {
								long lastTime = AppCacheUtils
										.get(mContext)
										.getLong("startDialogShowTime", 0L);
								// actionDisplayFrequency is in minutes: 10 means 600,000 ms must
								// pass since startDialogShowTime. A stored 0 always passes. When
								// the check fails, nothing is logged or shown.
								if (lastTime == 0L
										|| (currentTime - lastTime >= AdNetworkHandler
												.getInstance(mContext).actionDisplayFrequency * 60L * 1000L)) {
									LogUtils.d("启动广告时间间隔判断通过");
									// A negative actionNoLongerShow enables the download check. A
									// nonzero value stored under the game name silently suppresses
									// the ad.
									if (AdNetworkHandler.getInstance(mContext).actionNoLongerShow < 0) {
										LogUtils.d("启动广告开始广告下载完成后不再提示判断");
										String appName = getDownloadAppName();
										long showTime = AppCacheUtils.get(
												mContext).getLong(appName, 0);
										if (showTime == 0) {
											// not download so show
											LogUtils.d("启动广告没有下载");
											realShow();

										}

									} else {
										LogUtils.d("启动广告不进行广告下载完成后不再提示的判断");
										realShow();
									}
								}
							} catch (Exception e) {
							}
						} else {
							StartDialog.this.dismiss();
						}
					}

				});
			}
		}
	}

	/**
	 * Does nothing unless mGameFront is set. Otherwise it hides the start and pause dialogs
	 * through AdSDKInner, shows this one and logs the stat.
	 */
	public void realShow() {
		// 先判断是否在游戏前台运行 不在游戏前台时不予显示
		if (AdSDKInner.getInstance().mGameFront) {
			AdSDKInner.getInstance().hideStartAndPauseDialog();
			StartDialog.this.show();
			// 添加统计信息
			AdNetworkHandler.getInstance(mContext).sendTLogStat(1, 1,
					new ArrayList<Integer>(Arrays.asList(INDEX)));
			/* 关闭虚拟键 */
			hideSystemUI();
			// Saved as startDialogShowTime for the next frequency check in setUIData.
			long showTime = System.currentTimeMillis();
			AppCacheUtils.get(mContext).put("startDialogShowTime", showTime);
			if (mStartADListener != null) {
				mStartADListener.onStartADShow();
			}
		}
	}

	/**
	 * Returns sGameName of the last game entry, or an empty string if the lookup throws. A null
	 * array throws from length() before the try.
	 */
	public String getDownloadAppName() {
		int size = AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson
				.length();
		String appName = "";
		try {

			JSONObject gameInfoJsonObj = (JSONObject) AdNetworkHandler
					.getInstance(mContext).mDefalutGameInfoJson.get(size - 1);
			if (gameInfoJsonObj != null) {
				appName = ParseUtil.parseString(gameInfoJsonObj, "sGameName");
			}

		} catch (Exception e) {

		}
		return appName;
	}

	@Override
	public void onNetworkAdDataGet() {
		// New data reruns the whole decision, so a dialog created before the data loaded can still
		// be shown.
		setUIData();

	}

	@Override
	public void dismiss() {
		// The image is released before super.dismiss() here; a host window that is already gone
		// skips neither unregistering nor onStartADClose.
		try {
			if (asyncIv != null) {
				asyncIv.setImageBitmap(null);
			}
			// Evicts by startImageUrl with zero dimensions; the URL must still hold the loaded
			// value at this point.
			ImageManager.from(mContext).removeBitmapCache(startImageUrl, 0, 0);
			System.gc();
			try {
				super.dismiss();
			} catch (final IllegalArgumentException e) {
			}
			AdNetworkHandler.getInstance(getContext())
					.unregisterNetworkDataListener(
							StartDialog.class.getName());
			if (mStartADListener != null) {
				// Called on every dismiss, including the image click and the in-game path, whether
				// or not the dialog was shown.
				mStartADListener.onStartADClose();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Needs the START_IMG tag, a live bitmap, an Activity context and a bound image view. It sets
	 * no bitmap itself and asks AdSDKInner.showStartAdView on the UI thread.
	 */
	@Override
	public void updateImage(String tag, String url, SoftReference<Bitmap> bm) {
		if (START_IMG.equals(tag) && bm != null) {
			Bitmap value = bm.get();
			if (mContext instanceof Activity) {
				Activity activity = (Activity) mContext;
				if (value != null) {
					if (asyncIv != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								LogUtils.i("setImageBitmap call");
								AdSDKInner.getInstance().showStartAdView();
							}
						});
					}
				}
			}
		}
	}
}
