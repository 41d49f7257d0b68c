/*
 * Drives the splash screen through its lifecycle and checks what it leaves behind. It expects
 * notices stored in MyApplication, joined as the server returned them, and one Advertising row per
 * ad in the reply. The background must switch after at least a second, and MainActivity must start
 * after at least three seconds with auto_login false, after which the splash finishes.
 */
package com.soldanix.itracktouge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.IAdvertisingModel;
import com.soldanix.itracktouge.database.DBHelper;
import com.soldanix.itracktouge_car.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

public class LandingActivityTest extends AppTest {

	@Test
	public void splashStoresNoticesAndAdsSwitchesBackgroundAndOpensMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		long start = System.currentTimeMillis();
		// Only create runs here, so the background can be checked before the switch.
		ActivityController<LandingActivity> splash = Robolectric.buildActivity(LandingActivity.class, launch).create();
		View background = splash.get().findViewById(R.id.background);
		// its own java.util.Timer (not the looper) switches the background 1 s after onCreate
		assertNotEquals(R.drawable.landing_page2, shadowOf(background.getBackground()).getCreatedFromResId());
		LandingActivity landing = splash.start().resume().visible().get();

		JSONObject notices = post("007", new JSONObject());
		JSONArray ads = post("014", new JSONObject().put("ggver", 0)).getJSONArray("picdata");
		// The stores finish in the background, so the test waits until the last notice and the ad
		// count match the replies.
		waitFor(() -> joined(notices, "notice3").equals(MyApplication.readMessage3()) && count(app, "Advertising") == ads.length());
		assertEquals(joined(notices, "notice1"), MyApplication.readMessage1());
		assertEquals(joined(notices, "notice2"), MyApplication.readMessage2());
		IAdvertisingModel.Data[] toyota = new IAdvertisingModel.Data[1];
		new AdvertisingPresenter(app, ad -> toyota[0] = ad).load("10");
		assertEquals("Toyota", toyota[0].getBrand());
		assertEquals("ad_toyota", toyota[0].getPic());

		waitFor(() -> R.drawable.landing_page2 == shadowOf(background.getBackground()).getCreatedFromResId());
		// start is taken before create, so these bounds hold the splash to its minimum delays.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Intent main = waitForStarted(landing, MainActivity.class);
		assertTrue(System.currentTimeMillis() - start >= 3000);
		// Because the default is true, only an explicit false extra passes.
		assertFalse(main.getBooleanExtra("auto_login", true));
		waitFor(landing::isFinishing);
	}

	private static long count(Application app, String table) {
		DBHelper helper = new DBHelper(app);
		try {
			return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
		} finally {
			helper.close();
		}
	}

	private static String joined(JSONObject reply, String key) {
		StringBuilder text = new StringBuilder();
		// Each line is followed by a blank line: ["a", "b"] gives a, two newlines, b, two
		// newlines, and an empty array gives an empty string.
		JSONArray lines = reply.optJSONArray(key);
		for (int i = 0; i < lines.length(); i++) {
			text.append(lines.optString(i)).append("\n\n");
		}
		return text.toString();
	}
}
