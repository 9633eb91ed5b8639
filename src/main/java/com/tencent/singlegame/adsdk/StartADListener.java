/*
 * Callbacks the game gets when the start ad shows and when it closes.
 */
package com.tencent.singlegame.adsdk;

public interface StartADListener {

	void onStartADShow();

	void onStartADClose();
}
