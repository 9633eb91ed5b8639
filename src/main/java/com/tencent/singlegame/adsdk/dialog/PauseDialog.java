/*
 * Shows a pause-screen image ad as a dialog. Its picture URLs, display rules and download target
 * all come from the AdNetworkHandler singleton. The constructor registers the dialog for network
 * data, sizes the window, wires the close and image clicks, then calls setUIData, which
 * onNetworkAdDataGet calls again when new data arrives. setUIData picks the portrait or landscape
 * URL and asks ImageManager for the bitmap. Only when a bitmap comes back does it run the
 * frequency and already-downloaded checks on the UI thread and call realShow. dismiss releases the
 * image, unregisters the listener and notifies PauseADListener.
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
import com.tencent.singlegame.adsdk.PauseADListener;
import com.tencent.singlegame.adsdk.ResId;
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

public class PauseDialog extends BaseDialog implements
		IAdNetworkHandlerListener, IImageManagerListener {

	/**
	 * Sent as the only list element in every sendTLogStat call here, and passed to
	 * clickDownloadItem.
	 */
	public static final int INDEX = 5;
	/**
	 * Tag given to ImageManager.loadImage; updateImage ignores callbacks that carry any other tag.
	 */
	public static final String PAUSE_IMG = "PAUSEIMG";
	/**
	 * URL last requested by setUIData; dismiss evicts this URL from the ImageManager cache, so it
	 * must match what was loaded.
	 */
	private String stopImageUrl = "";
	private AsyncImageView asyncIv;
	private IAdViewCloseListener closeListener;
	/**
	 * Read once in init from AdSDK; realShow calls onPauseADShow on it and dismiss calls
	 * onPauseADClose.
	 */
	private PauseADListener mPauseADListener;

	public PauseDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context,
				"TencentSingleGameSDKCustomDialogStyle"));
		init(context);

	}

	private void init(Context context) {
		// Keyed by the class name; dismiss unregisters with the same key.
		AdNetworkHandler.getInstance(context).registerNetworkDataListener(
				PauseDialog.class.getName(), this);
		mPauseADListener = AdSDK.getPauseADListener();

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		int layoutId = ResId.get_tencent_singlegame_dialog_imgad();
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		UIUtils.isLandOrienation();

		// The window takes 80% of the shorter side with a 2:3 or 3:2 shape: a 1080x1920 portrait
		// screen gives 864 wide by 1296 high, and 1920x1080 gives 864 high by 1296 wide. A square
		// screen takes the landscape branch.
		if (mDisplayHeight > mDisplayWidth) {
			// is portrait
			layout.width = (int) (mDisplayWidth * 0.8);
			layout.height = (int) (layout.width * 1.5);
		} else {
			layout.height = (int) (mDisplayHeight * 0.8);
			layout.width = (int) (layout.height * 1.5);

		}

		setContentView(view, layout);
		int closeId = ResId.get_tencent_singlegame_adsdk_imgad_close();
		final View closeView = view.findViewById(closeId);
		// Skips dismiss when the host Activity is finishing or the dialog is not showing; any
		// exception is printed rather than escaping the click handler.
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
				// Uses the last entry, the same one getDownloadAppName reads; an empty array throws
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
							// dismiss runs before the stat and download calls, so onPauseADClose
							// fires before clickDownloadItem.
							PauseDialog.this.dismiss();
							// 添加统计信息
							AdNetworkHandler.getInstance(mContext)
									.sendTLogStat(2, 2,
											new ArrayList<Integer>(Arrays
													.asList(INDEX)));
							PauseDialog.clickDownloadItem(mContext,
									gameInfoJsonObj, 2, INDEX);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Tries to show right away in case the ad data and image are already available.
		setUIData();
	}

	/**
	 * Reads the screen size again on each call, so a data update after a rotation picks the URL
	 * that matches the current orientation.
	 */
	public void setUIData() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		mDisplayWidth = mDisplayMetrics.widthPixels;
		mDisplayHeight = mDisplayMetrics.heightPixels;
		stopImageUrl = "";
		UIUtils.isLandOrienation();
		if (mDisplayHeight > mDisplayWidth) {
			stopImageUrl = AdNetworkHandler.getInstance(mContext).vStopImgUrl;
		} else {
			stopImageUrl = AdNetworkHandler.getInstance(mContext).hStopImgUrl;
		}
		// A non-null bitmap lets this call decide on showing; a null one ends the call here, and
		// this dialog is registered as the updateImage callback.
		final Bitmap bm = ImageManager.from(
				AdSDKInner.getInstance().getContext()).loadImage(stopImageUrl,
				PAUSE_IMG, this);

		if (bm != null) {
			if (asyncIv != null) {
				AdSDKInner.getInstance().runOnUIThread(new Runnable() {
					public void run() {
						asyncIv.setImageBitmap(bm);
						// While mInGame is set, the dialog is dismissed instead of shown.
						if (!AdSDKInner.getInstance().mInGame) {
							long currentTime = System.currentTimeMillis();
							try {
								long lastTime = AppCacheUtils
										.get(mContext)
										.getLong("pauseDialogShowTime", 0L);

								// stopDisplayFrequency is in minutes: a value of 30 needs
								// 30*60*1000 = 1,800,000 ms since the stored show time. A stored 0
								// means never shown, and that always passes.
								if (lastTime == 0L
										|| (currentTime - lastTime >= AdNetworkHandler
												.getInstance(mContext).stopDisplayFrequency * 60L * 1000L)) {

									LogUtils.d("暂停广告时间间隔判断通过");
									// A negative stopNoLongerShow turns on the download check: the
									// last game's name is used as a key in AppCacheUtils, and any
									// nonzero stored value suppresses the ad.
									if (AdNetworkHandler.getInstance(mContext).stopNoLongerShow < 0) {
										LogUtils.d("开始暂停广告下载完成后不再提示判断");
										String appName = getDownloadAppName();
										long showTime = AppCacheUtils.get(
												mContext).getLong(appName, 0);
										if (showTime == 0) {
											// not download so show
											LogUtils.d("暂停广告没有下载");
											realShow();
										} else {
											// no show
											LogUtils.d("暂停广告已经下载过了");
										}
									} else {
										LogUtils.d("暂停广告不进行广告下载完成后不再提示的判断");
										realShow();
									}
								} else {
									LogUtils.d("暂停广告时间间隔判断未通过");
								}
							} catch (Exception e) {

							}
						} else {
							PauseDialog.this.dismiss();
						}
					}

				});
			}
		}
	}

	/**
	 * Does nothing unless mGameFront is set. Otherwise it hides the start and pause dialogs
	 * through AdSDKInner before showing this one, then logs the show stat.
	 */
	public void realShow() {
		// 先判断是否在游戏前台运行,不在游戏前台时不予显示
		if (AdSDKInner.getInstance().mGameFront) {
			AdSDKInner.getInstance().hideStartAndPauseDialog();
			PauseDialog.this.show();
			// 添加统计信息
			AdNetworkHandler.getInstance(mContext).sendTLogStat(2, 1,
					new ArrayList<Integer>(Arrays.asList(INDEX)));
			/* 关闭虚拟键 */
			hideSystemUI();
			// setUIData reads this timestamp back as pauseDialogShowTime for the next frequency
			// check.
			long showTime = System.currentTimeMillis();
			AppCacheUtils.get(mContext).put("pauseDialogShowTime", showTime);
			if (mPauseADListener != null) {
				mPauseADListener.onPauseADShow();
			}
		}
	}

	/**
	 * Takes sGameName from the last element of mDefalutGameInfoJson and returns an empty string if
	 * the lookup or cast throws. length() is called outside the try, so a null array throws to the
	 * caller.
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
		// New ad data reruns the whole load-and-decide path, so a dialog built before the data
		// arrived can still appear.
		setUIData();

	}

	@Override
	public void dismiss() {
		// A host window that is already gone skips neither unregistering nor onPauseADClose.
		try {
			try {
				super.dismiss();
			} catch (final IllegalArgumentException e) {
			}
			if (asyncIv != null) {
				asyncIv.setImageBitmap(null);
			}
			// Evicts the cached bitmap by the last requested URL with zero dimensions, after the
			// view has let go of it.
			ImageManager.from(mContext).removeBitmapCache(stopImageUrl, 0, 0);
			System.gc();
			AdNetworkHandler.getInstance(getContext())
					.unregisterNetworkDataListener(
							PauseDialog.class.getName());
			if (mPauseADListener != null) {
				// Fires on every dismiss call, including the image click and the in-game path in
				// setUIData, even when the dialog was never shown.
				mPauseADListener.onPauseADClose();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Acts only for the PAUSE_IMG tag, a bitmap the soft reference still holds, an Activity
	 * context and a bound image view. It sets no bitmap itself; it asks AdSDKInner.showPauseAdView
	 * to run on the Activity's UI thread.
	 */
	@Override
	public void updateImage(String tag, String url, SoftReference<Bitmap> bm) {
		if (PAUSE_IMG.equals(tag) && bm != null) {
			Bitmap value = bm.get();
			if (mContext instanceof Activity) {
				Activity activity = (Activity) mContext;
				if (value != null) {
					if (asyncIv != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								LogUtils.i("setImageBitmap call");
								AdSDKInner.getInstance().showPauseAdView();
							}
						});
					}
				}
			}
		}
	}
}
