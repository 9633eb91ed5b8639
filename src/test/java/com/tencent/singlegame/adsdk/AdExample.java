package com.tencent.singlegame.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, run by Robolectric against the ad server that -DadDataUrl names (see README):
 * starts the SDK, then asks for the start ad and the pause ad, printing what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	private final List<String> heard = new ArrayList<String>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AdSDK.setStartADListener(new StartADListener() {
			public void onStartADShow() { hear("start ad shown"); }
			public void onStartADClose() { hear("start ad closed"); }
		});
		AdSDK.setPauseADListener(new PauseADListener() {
			public void onPauseADShow() { hear("pause ad shown"); }
			public void onPauseADClose() { hear("pause ad closed"); }
		});
		AdSDK.init(game, System.getProperty("adDataUrl"));
		AdSDK.onResume();
		AdSDK.showStartAD();
		waitFor("start ad shown");
		AdSDK.showPauseAD();
		waitFor("pause ad shown");
		Thread.sleep(1000); // lets the last stat reach the server
	}

	private void hear(String what) {
		System.out.println("game: " + what);
		heard.add(what);
	}

	private void waitFor(String what) throws Exception {
		for (int i = 0; i < 1000 && !heard.contains(what); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!heard.contains(what)) {
			System.out.println("game: no \"" + what + "\" within 10 s");
		}
	}
}
