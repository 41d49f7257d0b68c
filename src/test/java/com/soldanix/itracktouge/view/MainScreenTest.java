/*
 * Checks two effects of MainActivity's resume for a freshly registered, signed-in account. Resume
 * stores the server's ads, so a later main screen opens the location 1 ad. It also uploads runs
 * saved locally, so the server's run list gains the saved map.
 */
package com.soldanix.itracktouge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

public class MainScreenTest extends AppTest {

	@Test
	public void theMainAdShowsOnceTheAdsAreStored() throws Exception {
		Intent signedIn = signIn(register("Toyota", "86"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
		// The table is empty on the first resume, so nothing starts yet.
		assertNull("no ad stored yet", shadowOf((Activity) main).getNextStartedActivity());

		// the resume's 014 reply fills the Advertising table
		boolean[] stored = {false};
		AdvertisingPresenter ads = new AdvertisingPresenter(main, data -> stored[0] = data != null);
		// load must return true and report non-null data; polling covers a reply that arrives
		// after resume.
		waitFor(() -> ads.load(AdvertisingActivity.LOCATION_1) && stored[0]);

		// A second main screen reads the stored ad and starts it.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
		Intent ad = waitForStarted(again, AdvertisingActivity.class);
		assertEquals("1", ad.getStringExtra("location"));
		assertEquals("ad_main", ad.getStringExtra("pic"));
		assertEquals("http://www.example.com/ad/main", ad.getStringExtra("url"));
	}

	@Test
	public void completedMapsAreUploadedOnResume() throws Exception {
		String account = register("Toyota", "86");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn(account)).setup();
		JSONObject login = new JSONObject().put("loginid", account).put("password", "secret1");
		// A fresh account starts with an empty run list.
		assertEquals(0, post("002", login).getJSONArray("runlist").length());

		// saved as TimerActivity saves a completed map
		new RunPresenter(main.get()).insert("1001");
		// Pausing and resuming runs the resume upload again with the new run in place.
		main.pause().resume();
		waitFor(() -> {
			try {
				return "[\"1001\"]".equals(post("002", login).getJSONArray("runlist").toString());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
