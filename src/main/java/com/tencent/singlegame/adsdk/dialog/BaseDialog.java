package com.tencent.singlegame.adsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;

import org.json.JSONObject;

/**
 * Base of the ad dialogs: keeps the context it was made with and the screen size.
 */
public class BaseDialog extends Dialog {

	protected Context mContext;
	protected int mDisplayWidth;
	protected int mDisplayHeight;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/** Hides the status and navigation bars while the dialog is up. */
	protected void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Hands the game's sDownloadUrl to the system and remembers the time under its sGameName, which
	 * the dialogs' "no longer show once downloaded" check reads.
	 */
	public static void clickDownloadItem(Context context, JSONObject gameInfo,
			int type, int index) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ParseUtil
				.parseString(gameInfo, "sDownloadUrl")));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		AppCacheUtils.get(context).put(
				ParseUtil.parseString(gameInfo, "sGameName"),
				System.currentTimeMillis());
	}
}
