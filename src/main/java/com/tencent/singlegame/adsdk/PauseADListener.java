/*
 * Callbacks the game gets when the pause ad shows and when it closes.
 */
package com.tencent.singlegame.adsdk;

public interface PauseADListener {

	void onPauseADShow();

	void onPauseADClose();
}
