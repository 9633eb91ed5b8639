package com.tencent.singlegame.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.tencent.singlegame.adsdk.dialog.PauseDialog;
import com.tencent.singlegame.adsdk.dialog.StartDialog;

/**
 * Holds the game's Activity, whether the game is in front and in a level, and the two ad dialogs.
 */
public class AdSDKInner {

	private static AdSDKInner mInstance;

	public volatile boolean mInGame = false;
	public volatile boolean mGameFront = false;

	private Activity mActivity;
	private StartDialog mStartDialog;
	private PauseDialog mPauseDialog;

	public static synchronized AdSDKInner getInstance() {
		if (mInstance == null) {
			mInstance = new AdSDKInner();
		}
		return mInstance;
	}

	void init(Activity activity) {
		mActivity = activity;
	}

	public Context getContext() {
		return mActivity;
	}

	public void runOnUIThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	/** Takes down whichever of the two dialogs is showing. */
	public void hideStartAndPauseDialog() {
		hide(mStartDialog);
		hide(mPauseDialog);
	}

	private void hide(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * A new dialog loads its image and shows itself once the image is in the cache; nothing is
	 * done while one is showing.
	 */
	public void showStartAdView() {
		runOnUIThread(new Runnable() {
			public void run() {
				if (mStartDialog == null || !mStartDialog.isShowing()) {
					mStartDialog = new StartDialog(mActivity);
				}
			}
		});
	}

	public void showPauseAdView() {
		runOnUIThread(new Runnable() {
			public void run() {
				if (mPauseDialog == null || !mPauseDialog.isShowing()) {
					mPauseDialog = new PauseDialog(mActivity);
				}
			}
		});
	}
}
