/*
 * Robolectric tests of the ad screen. Once sign-in has filled the Advertising table, a tap on a
 * tab's ad either opens the ad's web page or offers to dial its phone, and each tap is reported to
 * the backend. A second test calls isShowAdvertising directly to check which locations are
 * throttled, using the static counters that newProcess resets before every test.
 */
package com.soldanix.itracktouge.view.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebView;

import com.soldanix.itracktouge.advertising.AdvertisingWebActivity;
import com.soldanix.itracktouge.database.DBHelper;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge_car.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import testsupport.AppTest;

public class AdvertisingActivityTest extends AppTest {

	/** The counters last as long as the process, which the tests share: each test starts as a new process would. */
	@Before
	public void newProcess() {
		// LOCATION_1_COUNT is left alone; the throttling test expects it to stay 0 because only
		// locations 2, 4 and 9 advance a counter.
		AdvertisingActivity.LOCATION_2_COUNT = AdvertisingActivity.LOCATION_4_COUNT = AdvertisingActivity.LOCATION_9_COUNT = 0;
	}

	@Test
	public void aTapReportsTheAdAndOpensItsPageOrOffersItsPhone() throws Exception {
		MainActivity main = signInToMain();
		// Nine rows mean the ads fetched at sign-in are stored, so each tab has an ad to show.
		waitFor(() -> DatabaseUtils.queryNumEntries(new DBHelper(main).getReadableDatabase(), "Advertising") == 9);

		// the records tab's ad has a web page
		openTab(main, 0);
		AdvertisingActivity ad = shownAd(main, "9");
		// Held in an array so the polling lambda below can raise it.
		int[] clicks = {adClicks("9")};
		ad.findViewById(R.id.pic).performClick();
		Intent web = waitForStarted(ad, AdvertisingWebActivity.class);
		assertEquals("http://www.example.com/ad/records", web.getStringExtra("url"));
		WebView page = (WebView) Robolectric.buildActivity(AdvertisingWebActivity.class, web).setup().get().findViewById(R.id.webview);
		assertEquals("http://www.example.com/ad/records", shadowOf(page).getLastLoadedUrl());
		// adClicks is itself counted, so each poll adds one. If adClicks returned 5 above, the
		// first poll expects 7 (the tap plus this look-up), and a second poll would expect 8.
		waitFor(() -> adClicks("9") == ++clicks[0] + 1);
		ad.findViewById(R.id.close).performClick();
		assertTrue(ad.isFinishing());

		// the ranking tab's ad has a phone number
		openTab(main, 2);
		ad = shownAd(main, "2");
		ad.findViewById(R.id.pic).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ad.getString(R.string.advertising_phone_message), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog button before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(ad).getNextStartedActivity();
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:0800-000-102", dial.getDataString());
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void locationsTwoFourAndNineShowOnEveryFourthCallTheOthersAlways() {
		for (String location : Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")) {
			StringBuilder shown = new StringBuilder();
			for (int call = 1; call <= 9; call++) {
				shown.append(AdvertisingActivity.isShowAdvertising(location) ? call : "");
			}
			// Throttled locations show on calls 1, 5 and 9, that is every fourth call starting
			// with the first. The length check limits the contains test to a single code.
			assertEquals(location, "2 4 9".contains(location) && location.length() == 1 ? "159" : "123456789", shown.toString());
		}
		// After nine calls each, the three counters read 9, while location 1 leaves its counter at
		// 0.
		assertEquals(Arrays.asList(9, 9, 9, 0), Arrays.asList(AdvertisingActivity.LOCATION_2_COUNT,
				AdvertisingActivity.LOCATION_4_COUNT, AdvertisingActivity.LOCATION_9_COUNT, AdvertisingActivity.LOCATION_1_COUNT));
	}
}
