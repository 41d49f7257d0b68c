/*
 * Tests the Personal screen, reached from its entry in MainActivity's drawer. It covers the
 * profile fields, the links to the garage and the message list, logout clearing local data and
 * signing out, and the upgrade flow. upgrade drives PremiumMessageActivity and hands its OK result
 * back to PersonalActivity. Whether the account is then upgraded rests on StoreBilling's paid
 * flag, which unpaid resets after each test so a paid answer never leaks into the next one.
 */
package com.soldanix.itracktouge.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.database.DBHelper;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.section_report.SectionReportPresenter;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.PremiumMessageActivity;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge.view.new_message.NewMessageActivity;
import com.soldanix.itracktouge.view.new_message.NewMessageContentActivity;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.billing.StoreBilling;
import testsupport.AppTest;

public class PersonalActivityTest extends AppTest {

	@After
	public void unpaid() {
		StoreBilling.setPaidForTest(false);
	}

	@Test
	public void profileGarageMessagesAndLogout() throws Exception {
		String account = register("Toyota", "86");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(account)).setup().get();
		main.findViewById(R.id.main_header_drawer_list).performClick();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class,
				waitForStarted(main, PersonalActivity.class)).setup().get();

		// The profile reads back what register stored; the nickname is N followed by the account.
		assertEquals("暱稱:N" + account, text(personal, R.id.name));
		assertEquals("帳號:" + account, text(personal, R.id.account));
		assertEquals("車廠:Toyota", text(personal, R.id.brand));
		assertEquals("車型1:86", text(personal, R.id.cartype_1));
		// The account was registered with one car type only, so the second type's row is hidden.
		assertEquals(View.GONE, personal.findViewById(R.id.cartype_2).getVisibility());

		personal.findViewById(R.id.my_car_data).performClick();
		ListView cars = (ListView) Robolectric.buildActivity(MyCarDataActivity.class,
				waitForStarted(personal, MyCarDataActivity.class)).setup().get().findViewById(R.id.list);
		waitFor(() -> cars.getAdapter().getCount() == 1);

		personal.findViewById(R.id.new_message).performClick();
		ListView messages = (ListView) Robolectric.buildActivity(NewMessageActivity.class,
				waitForStarted(personal, NewMessageActivity.class)).setup().get().findViewById(R.id.list);
		waitFor(() -> messages.getAdapter().getCount() == 3);
		// The first message is unread and shows the mark; the second does not.
		assertEquals(View.VISIBLE, messages.getAdapter().getView(0, null, messages).findViewById(R.id.new_message).getVisibility());
		assertEquals(View.INVISIBLE, messages.getAdapter().getView(1, null, messages).findViewById(R.id.new_message).getVisibility());
		// The list's own activity, from which the tap starts the content screen.
		Activity list = (Activity) messages.getContext();
		messages.performItemClick(null, 0, 0);
		Activity content = Robolectric.buildActivity(NewMessageContentActivity.class,
				waitForStarted(list, NewMessageContentActivity.class)).setup().get();
		assertTrue(text(content, R.id.link).startsWith("http"));
		assertFalse(text(content, R.id.content).isEmpty());

		// One Run row and one SectionReport row give logout data to clear.
		new RunPresenter(personal).insert("1001");
		new SectionReportPresenter(personal).insertFastTime("1", account, "1001", "1", "10", "10");
		personal.findViewById(R.id.logout).performClick();
		Intent login = waitForStarted(personal, LoginActivity.class);
		assertTrue(login.getBooleanExtra("is_logout", false));
		assertTrue(personal.isFinishing());
		// Logout closes MainActivity as well as Personal.
		assertTrue(main.isFinishing());
		assertFalse(MyApplication.readIsSignin());
		SQLiteDatabase db = new DBHelper(personal).getReadableDatabase();
		for (String table : new String[] {"Run", "SectionReport"}) {
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
		}

		// the login screen's ad opens on the kept Personal row, and a tap on it is still reported
		AdvertisingActivity ad = shownAd(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), "11");
		int clicks = adClicks("11");
		ad.findViewById(R.id.pic).performClick();
		finishRequests();
		// adClicks is itself counted, so the tap plus this look-up adds two; finishRequests made
		// sure the tap's report had completed.
		assertEquals(clicks + 2, adClicks("11"));

		String other = register("Honda", "Civic");
		signIn(other);
		// A fresh PersonalActivity reads the newly signed-in account.
		assertEquals("帳號:" + other, text(Robolectric.buildActivity(PersonalActivity.class).setup().get(), R.id.account));

		// once the Personal rows are deleted, a load gives no user rather than the last one read
		IPersonalModel.Data[] loaded = new IPersonalModel.Data[1];
		PersonalPresenter presenter = new PersonalPresenter(personal, data -> loaded[0] = data);
		presenter.load();
		assertEquals(other, loaded[0].getAccount());
		presenter.deleteAllTableData();
		presenter.load();
		assertNull(loaded[0]);
	}

	@Test
	public void onlyAPaidPurchaseUpgradesATrialUser() throws Exception {
		String account = register("Honda", "Civic");
		signIn(account);
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();

		// Unpaid, the store's answer gives the purchase message and changes nothing, either
		// locally or on the backend.
		upgrade(personal);
		// The message dialog is the only fragment, so it is at index 0.
		SingleChooseDialog told = (SingleChooseDialog) personal.getSupportFragmentManager().getFragments().get(0);
		assertEquals(personal.getString(R.string.purchase_message), told.getArguments().getString("summary"));
		assertFalse(MyApplication.readAppVersion());
		assertEquals(View.VISIBLE, personal.findViewById(R.id.upgrade).getVisibility());
		// The backend returns the paid field as a string.
		assertEquals("0", login(account).getString("paid"));

		StoreBilling.setPaidForTest(true);
		upgrade(personal);
		assertTrue(MyApplication.readAppVersion());
		assertEquals(View.GONE, personal.findViewById(R.id.upgrade).getVisibility());
		// The backend side is polled, unlike the local flag, which is read at once.
		waitFor(() -> "1".equals(login(account).optString("paid")));
	}

	/** Upgrade, OK on PremiumMessageActivity, and the store's answer. */
	private static void upgrade(PersonalActivity personal) {
		personal.findViewById(R.id.upgrade).performClick();
		Intent intent = waitForStarted(personal, PremiumMessageActivity.class);
		PremiumMessageActivity premium = Robolectric.buildActivity(PremiumMessageActivity.class, intent).setup().get();
		premium.findViewById(R.id.warning_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
		// Robolectric delivers the OK result to PersonalActivity as if the premium screen had
		// returned it.
		shadowOf(personal).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> true);
	}

	private static JSONObject login(String account) {
		try {
			// Exceptions become an AssertionError so login can run inside the waitFor lambda.
			return post("002", new JSONObject().put("loginid", account).put("password", "secret1"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
