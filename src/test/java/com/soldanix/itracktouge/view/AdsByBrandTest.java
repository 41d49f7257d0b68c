/*
 * Registers an account through the second registration screen, picking a brand from the car-info
 * wheel, then follows sign-in into the main screen to check which ad it opens. Ads from the server
 * reply are stored first, as the splash would store them, so the main screen finds a brand-matched
 * ad at location 10. A second account with another brand must start nothing.
 */
package com.soldanix.itracktouge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.AdvertisingReceiver;
import com.soldanix.itracktouge.car_info.CarInfoPresenter;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge.view.register.RegisterTwoActivity;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge.widget.WheelDialog;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kankan.wheel.widget.WheelView;
import testsupport.AppTest;

public class AdsByBrandTest extends AppTest {

	@Test
	public void theBrandChosenAtRegistrationPicksTheMainScreensAds() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		storeAds(app);
		// Insertion order sets the wheel order: the test expects index 1 to be the second brand,
		// whose first model then fills the car-type field.
		new CarInfoPresenter(app).insert("Honda", "Civic", "Type R");
		new CarInfoPresenter(app).insert("Toyota", "86", "GT");

		// floorMod keeps the suffix between 0 and 9,999,999 even for a negative nanoTime, so the
		// account is always b plus eight digits; 123456789012 gives b16789012.
		String account = "b" + (10000000 + Math.floorMod(System.nanoTime(), 10000000));
		// The extras carry what the first registration step would have passed.
		Intent fromStepOne = new Intent(app, RegisterTwoActivity.class).putExtra("nickname", "N" + account)
				.putExtra("account", account).putExtra("password", "secret1").putExtra("confirm_password", "secret1")
				.putExtra("phone", "0912345678").putExtra("email", account + "@mail.example");
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, fromStepOne).setup().get();
		two.findViewById(R.id.register_brand).performClick();
		// dialog idles the main looper first, so the wheel shown by the click is committed before
		// it is looked up.
		WheelDialog wheel = dialog(two, WheelDialog.class);
		((WheelView) wheel.getView().findViewById(R.id.dialog_wheel)).setCurrentItem(1);
		wheel.getView().findViewById(R.id.dialog_wheel_ok).performClick();
		assertEquals("86", ((TextView) two.findViewById(R.id.register_cartype_1)).getText().toString());
		two.findViewById(R.id.register_ok).performClick();
		// The confirm dialog shows up only after the click's work, so the test polls for it.
		waitFor(() -> dialog(two, SingleChooseDialog.class) != null);
		dialog(two, SingleChooseDialog.class).getView().findViewById(R.id.dialog_single_choose_click).performClick();
		Intent toLogin = waitForStarted(two, LoginActivity.class);
		// The login intent carries the brand chosen on the wheel.
		assertEquals("Toyota", toLogin.getStringExtra("brand"));

		Intent ad = waitForStarted(autoLogin(toLogin), AdvertisingActivity.class);
		assertEquals(AdvertisingActivity.LOCATION_10, ad.getStringExtra("location"));
		assertEquals("http://www.example.com/ad/toyota", ad.getStringExtra("url"));

		// another brand: the Toyota ad is not shown
		String honda = register("Honda", "Civic");
		// A copy of the login intent with the other account and brand keeps its remaining extras.
		MainActivity main = autoLogin(new Intent(toLogin).putExtra("account", honda).putExtra("brand", "Honda"));
		// Null means the main screen started no activity, so no ad was shown.
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
	}

	/** The ads of 014, stored as the splash stores them. */
	private static void storeAds(Context context) throws Exception {
		String reply = post("014", new JSONObject().put("ggver", 0)).toString();
		AdvertisingPresenter ads = new AdvertisingPresenter(context);
		for (AdvertisingReceiver.AdvertisingData ad : new Gson().fromJson(reply, AdvertisingReceiver.class).getAdvertisingList()) {
			ads.insert(ad.getLocation(), ad.getAdPic(), ad.getAdVer(), ad.getAdUrl(), ad.getAdPhone(), ad.getMapId(), ad.getBrand());
		}
	}

	/** LoginActivity signs in with the intent's account and opens MainActivity from the intent it starts. */
	private static MainActivity autoLogin(Intent toLogin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		Intent toMain = waitForStarted(login, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
	}

	private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> cls) {
		T found = null;
		// Pending fragment transactions are committed before the search; if several fragments
		// match, the last is returned, and null is returned when none does.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) found = cls.cast(f);
		}
		return found;
	}
}
