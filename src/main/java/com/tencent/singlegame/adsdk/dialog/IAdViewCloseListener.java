/*
 * Callback for when an ad dialog has been dismissed.
 */
package com.tencent.singlegame.adsdk.dialog;

public interface IAdViewCloseListener {

	void onAdDialogDismiss();
}
