/*
 * Tests the garage: listing a paid user's cars, adding cars up to a limit of five, choosing the
 * default car, and editing and uploading one car's info. A trial user gets only the purchase
 * message. Cars are seeded through backend requests built on session, which logs in afresh and
 * adds loginid to the reply so the reply can serve as the next request body. The screens are then
 * driven with Robolectric, while dialog, summary and garage poll until the fragment or list a step
 * needs is there.
 */
package com.soldanix.itracktouge.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soldanix.itracktouge.view.car_info.CarInfoActivity;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.CarInfoEditDialog;
import com.soldanix.itracktouge.widget.CarInfoListDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

public class GarageTest extends AppTest {

	@Test
	public void myCarsAddedUpToFiveAndTheDefaultSet() throws Exception {
		String account = premium();
		// Three cars posted through 028 join the registered one, leaving four before the garage
		// opens.
		for (String[] car : new String[][] {{"Honda", "Civic", "Type R"}, {"Mazda", "MX-5", "0"}, {"Subaru", "BRZ", "0"}}) {
			post("028", session(account).put("brand", car[0]).put("cartype", car[1]).put("cartype2", car[2]));
		}
		ActivityController<MyCarDataActivity> controller = garage(4);
		MyCarDataActivity garage = controller.get();

		garage.findViewById(R.id.add_car_data).performClick();
		Intent intent = waitForStarted(garage, AddCarDataActivity.class);
		// The new car's code is the next number after the four cars listed.
		assertEquals("5", intent.getStringExtra("code"));
		AddCarDataActivity add = Robolectric.buildActivity(AddCarDataActivity.class, intent).setup().get();
		// the first car of the catalogue (006)
		View form = add.findViewById(R.id.ok).getRootView();
		waitFor(() -> "BMW".equals(text(form, R.id.brand)));
		assertEquals("M2", text(form, R.id.cartype_1));
		add.findViewById(R.id.ok).performClick();
		tap(dialog(add, CancelOkDialog.class), R.id.dialog_cancel_ok_ok);
		// The success message arrives only after the upload, so the summary is polled rather than
		// read once.
		waitFor(() -> add.getString(R.string.add_car_success).equals(summary(add)));
		tap(dialog(add, SingleChooseDialog.class), R.id.dialog_single_choose_click);
		assertTrue(add.isFinishing());

		// Pausing and resuming the garage makes it reload its list, which now holds five cars.
		controller.pause().resume();
		ListView cars = list(garage);
		waitFor(() -> cars.getAdapter().getCount() == 5);
		garage.findViewById(R.id.add_car_data).performClick();
		// With five cars, the add button gives the failure message and starts nothing.
		waitFor(() -> garage.getString(R.string.add_car_data_fail_message).equals(summary(garage)));
		assertNull(shadowOf(garage).getNextStartedActivity());

		// row builds a fresh view from the adapter, and its set button still reaches the adapter's
		// listener.
		row(cars, 4).findViewById(R.id.set_brand).performClick();
		waitFor(() -> garage.getString(R.string.current_car).equals(text(row(cars, 4), R.id.set_brand)));
		assertEquals(garage.getString(R.string.set_car_data), text(row(cars, 0), R.id.set_brand));
		assertEquals(garage.getString(R.string.set_default_car_data_success), summary(garage));
		// The login reply's brand is now that of the new default, the catalogue's first car added
		// above.
		assertEquals("BMW", session(account).getString("brand"));
	}

	@Test
	public void aCarsInfoChosenTypedAndUploadedWithBackAskingFirst() throws Exception {
		String account = premium();
		MyCarDataActivity garage = garage(1).get();
		row(list(garage), 0).findViewById(R.id.car_info).performClick();
		Intent intent = waitForStarted(garage, CarInfoActivity.class);
		CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class, intent).setup().get();
		ListView rows = list(info);
		// The rows are used only once the latest dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the choice lists (030)

		rows.performItemClick(null, 5, 5); // 輪胎品牌, a list field
		ListView choices = (ListView) dialog(info, CarInfoListDialog.class).getView().findViewById(R.id.list);
		choices.performItemClick(null, 1, 1);
		// Item 1 of the choice list becomes the row's shown value.
		assertEquals("Michelin", text(row(rows, 5), R.id.value));

		rows.performItemClick(null, 1, 1); // 原廠型號, a typed field
		CarInfoEditDialog edit = dialog(info, CarInfoEditDialog.class);
		((EditText) edit.getView().findViewById(R.id.edittext)).setText("ZN6");
		tap(edit, R.id.ok);
		assertEquals("ZN6", text(row(rows, 1), R.id.value));

		// Unsaved changes make back ask first, and cancel keeps the screen open.
		info.onBackPressed();
		CancelOkDialog ask = dialog(info, CancelOkDialog.class);
		assertEquals(info.getString(R.string.back_message), ask.getArguments().getString("summary"));
		tap(ask, R.id.dialog_cancel_ok_cancel);
		assertFalse(info.isFinishing());

		info.findViewById(R.id.ok).performClick();
		waitFor(() -> info.getString(R.string.upload_car_info_success).equals(summary(info)));
		// After the upload, back closes the screen without asking.
		info.onBackPressed();
		assertTrue(info.isFinishing());
		// The registered car is the first in the 027 list, and it now carries both uploaded
		// values.
		JSONObject car = post("027", session(account)).getJSONArray("cardata").getJSONObject(0);
		assertEquals("Michelin", car.getString("tirebrand"));
		assertEquals("ZN6", car.getString("carmodel"));

		// opened without a connection, a list field has no choices to offer
		shadowOf(info.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// A second screen is opened from the same intent, this time without a network.
		CarInfoActivity offline = Robolectric.buildActivity(CarInfoActivity.class, intent).setup().get();
		list(offline).performItemClick(null, 5, 5);
		waitFor(() -> offline.getString(R.string.internet_error).equals(summary(offline)));
	}

	@Test
	public void aTrialUserGetsThePremiumMessageInstead() throws Exception {
		signIn(register("Honda", "Fit"));
		MyCarDataActivity garage = garage(1).get();
		garage.findViewById(R.id.add_car_data).performClick();
		row(list(garage), 0).findViewById(R.id.car_info).performClick();
		// Two fragments, one purchase message per tap, and neither tap starts a screen.
		waitFor(() -> garage.getSupportFragmentManager().getFragments().size() == 2);
		for (Fragment told : garage.getSupportFragmentManager().getFragments()) {
			assertEquals(garage.getString(R.string.purchase_message), told.getArguments().getString("summary"));
		}
		assertNull(shadowOf(garage).getNextStartedActivity());
	}

	private static String premium() throws Exception {
		String account = register("Toyota", "86");
		BACKEND.setPaid(account, true);
		signIn(account);
		return account;
	}

	/** A new session's login reply (its logintime, the default car), with the account. */
	private static JSONObject session(String account) throws Exception {
		// JSONObject.put returns the same reply, now with loginid, so callers can add car fields
		// and post it.
		return post("002", new JSONObject().put("loginid", account).put("password", "secret1")).put("loginid", account);
	}

	/** MyCarDataActivity, as PersonalActivity starts it, once its list (027) holds that many cars. */
	private static ActivityController<MyCarDataActivity> garage(int count) {
		ActivityController<MyCarDataActivity> garage = Robolectric.buildActivity(MyCarDataActivity.class).setup();
		// setup alone does not wait for the list; waiting for count keeps callers from reading the
		// list before the 027 reply is shown.
		waitFor(() -> list(garage.get()).getAdapter().getCount() == count);
		return garage;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private static void tap(Fragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row rather than reuse the one on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The latest of that class, once shown. */
	private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> cls) {
		Object[] found = new Object[1];
		waitFor(() -> {
			// Any fragment of the class counts, not only the newest; the last match in list order
			// wins, and a match found on an earlier poll stays until it is replaced.
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(f)) found[0] = f;
			}
			return found[0] != null;
		});
		return cls.cast(found[0]);
	}

	private static String summary(FragmentActivity activity) {
		// Returns as soon as any message dialog exists, so callers poll it inside waitFor to wait
		// for the text they expect.
		return dialog(activity, SingleChooseDialog.class).getArguments().getString("summary");
	}
}
