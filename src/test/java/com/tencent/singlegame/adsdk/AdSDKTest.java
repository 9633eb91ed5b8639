/*
 * Each test starts a loopback HTTP server that records every request URI and serves files under
 * stubs/ads, inits the SDK against its ad.json and waits until the ad data has loaded. The tests
 * then ask for ads through AdSDK and check the latest Robolectric dialog, the recorded requests,
 * the listener calls, the started intents and the times kept in SharedPreferences. Ad data and
 * images arrive on background threads and reach the UI through posted runnables, so each check
 * polls through waitUntil, which idles the main looper between tries.
 */
package com.tencent.singlegame.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.singlegame.adsdk.dialog.PauseDialog;
import com.tencent.singlegame.adsdk.dialog.StartDialog;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the SDK as a game does, against a server that serves stubs/ads/ (start ad every 10
 * minutes, pause ad every 30, neither once its game was downloaded) and records the requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSDKTest {

	/**
	 * Written by the server's thread and read by the test thread, hence a thread-safe list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Names of the listener calls in the order they arrive; polled by waitUntil and read by
	 * asserts.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the ad data URL is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// getPath drops the query, so "/ad.json" serves stubs/ads/ad.json while a stat request
			// maps to a file named tlog; the full URI with its query is still what gets recorded.
			File file = new File("stubs/ads", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 tells HttpServer there is no body, which covers every 404 and any
			// empty file.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// setup() takes the Activity through create, start and resume so dialogs can be shown on
		// it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdSDK.setStartADListener(new StartADListener() {
			public void onStartADShow() { heard.add("startShow"); }
			public void onStartADClose() { heard.add("startClose"); }
		});
		AdSDK.setPauseADListener(new PauseADListener() {
			public void onPauseADShow() { heard.add("pauseShow"); }
			public void onPauseADClose() { heard.add("pauseClose"); }
		});
		String adDataUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.json";
		AdSDK.init(activity, adDataUrl);
		// Game in front and out of a level, the state in which the start ad is allowed to show.
		AdSDK.onResume();
		AdSDK.setInGame(false);
		// onAdDataGet sets this field on the UI thread, which runs only when waitUntil idles the
		// looper; e.g. ".../ad.json" minus "ad.json" leaves the server root that every resolved
		// image URL starts with.
		waitUntil(() -> AdNetworkHandler.getInstance(activity).vStartImgUrl
				.startsWith(adDataUrl.replace("ad.json", "")));
	}

	/** The SDK's singletons outlive a test: no dialog of this one may hear the next one's data. */
	@After
	public void tearDown() {
		// The keys are the dialog class names, which the test takes to be the keys the dialogs
		// register under.
		AdSDKInner.getInstance().hideStartAndPauseDialog();
		AdNetworkHandler.getInstance(activity).unregisterNetworkDataListener(StartDialog.class.getName());
		AdNetworkHandler.getInstance(activity).unregisterNetworkDataListener(PauseDialog.class.getName());
		server.stop(0);
	}

	@Test
	public void adsShowWithStatAndListener() throws Exception {
		// The default portrait configuration makes the start ad fetch its vertical image.
		Dialog start = show(StartDialog.class);
		assertTrue(requests.contains("/start_v.png"));
		// The exact stat request the server must receive once the start ad has shown.
		waitUntil(() -> requests.contains("/tlog?type=1&action=1&index=6"));
		assertTrue(heard.contains("startShow"));

		show(PauseDialog.class);
		// Once the pause ad is up, the start dialog must no longer be showing.
		assertFalse(start.isShowing());
		waitUntil(() -> requests.contains("/tlog?type=2&action=1&index=5"));
		assertTrue(heard.contains("pauseShow"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeTakesTheLandscapeImages() throws Exception {
		// The "land" qualifier makes UIUtils.isLandOrienation true, so both ads must fetch their
		// horizontal images; the start ad is closed before the pause ad is asked for.
		click(show(StartDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_close());
		show(PauseDialog.class);
		assertTrue(requests.contains("/start_h.png") && requests.contains("/pause_h.png"));
	}

	@Test
	public void closeButtonDismisses() throws Exception {
		// The close button both dismisses the dialog and calls the game's close listener.
		click(show(StartDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_close());
		assertTrue(heard.contains("startClose"));
		click(show(PauseDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_close());
		assertTrue(heard.contains("pauseClose"));
	}

	@Test
	public void imageClickDownloadsTheLastGameAndStopsTheAd() throws Exception {
		// The image click goes through BaseDialog.clickDownloadItem, which starts the download
		// intent and stores the click time under the game's sGameName.
		click(show(StartDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_iv());
		waitUntil(() -> requests.contains("/tlog?type=1&action=2&index=6"));
		assertDownloadStarted();
		// Zeroing the last show time takes the frequency rule out, so only the download can keep
		// the ad from showing.
		AppCacheUtils.get(activity).put("startDialogShowTime", 0);
		assertNotShown(StartDialog.class);

		// Both ads advertise the last game: forget its download for the pause ad's turn.
		AppCacheUtils.get(activity).put("com.example.lastgame", 0);
		click(show(PauseDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_iv());
		waitUntil(() -> requests.contains("/tlog?type=2&action=2&index=5"));
		assertDownloadStarted();
		// Same reset for the pause ad, so only the download can hide it.
		AppCacheUtils.get(activity).put("pauseDialogShowTime", 0);
		assertNotShown(PauseDialog.class);
	}

	@Test
	public void notShownAgainWithinItsFrequency() throws Exception {
		// Asked again right after a show, the start ad stays hidden within its 10-minute
		// frequency.
		click(show(StartDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_close());
		assertNotShown(StartDialog.class);
		// 20 * 60 * 1000 = 1,200,000 ms: past the start ad's 10 minutes, short of the pause ad's
		// 30.
		long twentyMinutesAgo = System.currentTimeMillis() - 20 * 60 * 1000L;
		AppCacheUtils.get(activity).put("startDialogShowTime", twentyMinutesAgo);
		show(StartDialog.class);

		click(show(PauseDialog.class), ResId.get_tencent_singlegame_adsdk_imgad_close());
		AppCacheUtils.get(activity).put("pauseDialogShowTime", twentyMinutesAgo);
		// Twenty minutes is still inside the pause ad's 30-minute frequency, so it must stay
		// hidden.
		assertNotShown(PauseDialog.class);
	}

	@Test
	public void startAdWaitsForTheGameInFrontAndOutOfALevel() throws Exception {
		// With the game out of front, the start ad must not show.
		AdSDK.onPause();
		assertNotShown(StartDialog.class);
		AdSDK.onResume();
		// In front but inside a level, asking for the start ad must still show nothing and call no
		// listener.
		AdSDK.setInGame(true);
		AdSDK.showStartAD();
		assertFalse(ShadowDialog.getLatestDialog() instanceof StartDialog);
		assertFalse(heard.contains("startShow"));
		// Once out of the level, the same request must show the ad.
		AdSDK.setInGame(false);
		show(StartDialog.class);
	}

	/**
	 * Asks for the ad, then polls until the latest Robolectric dialog is of that type and showing,
	 * since a dialog shows itself only after its image is cached.
	 */
	private Dialog show(Class<?> type) throws Exception {
		ask(type);
		waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the downloaded image reaches the dialog, then checks that none is showing. */
	private void assertNotShown(Class<?> type) throws Exception {
		// The count is taken before asking so a new image arrival proves the dialog got its image
		// and had its chance to show before the assert.
		int before = imageArrivals();
		ask(type);
		waitUntil(() -> imageArrivals() > before);
		// Passes when there is no dialog at all or the latest one is not showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	private static void ask(Class<?> type) {
		if (type == StartDialog.class) {
			AdSDK.showStartAD();
		} else {
			AdSDK.showPauseAD();
		}
	}

	/**
	 * Counts log lines whose message is exactly "setImageBitmap call".
	 */
	private int imageArrivals() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			count += "setImageBitmap call".equals(item.msg) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Clicks the view with that id inside the dialog, which must then be dismissed.
	 */
	private void click(Dialog dialog, int viewId) {
		dialog.findViewById(viewId).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Takes the next intent the Activity was asked to start and expects the ACTION_VIEW for the
	 * advertised game's download URL.
	 */
	private void assertDownloadStarted() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://download.example.com/lastgame.apk", intent.getDataString());
	}

	/**
	 * Gives up after 10,000 ms with "timed out"; each round idles the main looper so posted
	 * runnables run, then sleeps 10 ms, and a condition already true returns without idling.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
