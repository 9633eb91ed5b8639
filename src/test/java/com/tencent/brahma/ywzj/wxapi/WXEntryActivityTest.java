/*
 * Checks under Robolectric that WXEntryActivity, created from an intent addressed to it that
 * carries a _wxapi_command_type extra, is finishing once onCreate has run.
 */
package com.tencent.brahma.ywzj.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void takesTheLoginResponseAndCloses() {
		Intent response = new Intent().setClassName("com.tencent.brahma.ywzj",
				"com.tencent.brahma.ywzj.wxapi.WXEntryActivity").putExtra("_wxapi_command_type", 1);
		// create() alone runs onCreate without start or resume.
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, response)
				.create().get();
		assertTrue(activity.isFinishing());
	}
}
