/*
 * Walks registration through its screens: LoginActivity opens the statement, whose OK opens step
 * one, and step one's four fields lead to step two, where a car is picked and the account is sent.
 * Each screen is built from the intent its predecessor started. Other tests give step one invalid
 * fields, go offline, and make step two meet server errors or an error page. Message dialogs are
 * found through LoginActivityTest.expect and closed with ok.
 */
package com.soldanix.itracktouge.view.register;

import static com.soldanix.itracktouge.view.login.LoginActivityTest.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.soldanix.itracktouge.database.DBHelper;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kankan.wheel.widget.WheelView;
import testsupport.AppTest;

public class RegisterTest extends AppTest {

	/**
	 * Step one's input fields in the order fill sets them and the failure cases index them.
	 */
	private static final int[] FIELDS = {R.id.register_nickname, R.id.register_account, R.id.register_password,
			R.id.register_confirm_password};

	@Test
	public void registersThroughStatementAndBothStepsThenLoginSignsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Activity statement = Robolectric.buildActivity(RegisterStatementActivity.class,
				waitForStarted(login, RegisterStatementActivity.class)).setup().get();
		statement.findViewById(R.id.warning_ok).performClick();
		RegisterOneActivity one = stepOne(waitForStarted(statement, RegisterOneActivity.class));

		String account = fresh();
		RegisterTwoActivity two = stepTwo(one, "N" + account, account);
		// Step two opens with a preset brand and first car type and an empty second type, hence
		// the trailing space that cars leaves.
		assertEquals("BMW M2 ", cars(two));
		two.findViewById(R.id.register_brand_next).performClick();
		waitFor(() -> !two.getSupportFragmentManager().getFragments().isEmpty());
		Fragment wheel = two.getSupportFragmentManager().getFragments().get(0);
		// The wheel dialog gets its choices as a serialized list under data; picking by indexOf
		// avoids depending on the list's order.
		List<?> brands = (List<?>) wheel.getArguments().getSerializable("data");
		((WheelView) wheel.getView().findViewById(R.id.dialog_wheel)).setCurrentItem(brands.indexOf("Toyota"));
		wheel.getView().findViewById(R.id.dialog_wheel_ok).performClick();
		assertEquals("Toyota 86 GT", cars(two));

		two.findViewById(R.id.register_ok).performClick();
		// The success dialog must be acknowledged. Step one is already finishing, and the new
		// LoginActivity starts MainActivity by itself, with auto_login and the picked brand in
		// bundle.
		ok(expect(two, R.string.message_regist_success));
		assertTrue(one.isFinishing());
		LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, waitForStarted(two, LoginActivity.class)).setup().get();
		Intent main = waitForStarted(signIn, MainActivity.class);
		assertTrue(main.getBooleanExtra("auto_login", false));
		assertEquals("Toyota", main.getStringExtra("bundle"));
	}

	@Test
	public void stepOneChecksEachFieldAndOfflineLeavesNoCarToPick() {
		offline(RuntimeEnvironment.getApplication());
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
		// Offline, step one first shows check_internet yet still validates its fields; without the
		// car catalogue, step two then refuses with the brand message.
		expect(one, R.string.check_internet);
		// Each case breaks only field i: a comma in the nickname, a five-character account, an
		// underscore in the password, a mismatched confirmation. The offending field is cleared
		// and no step two starts.
		String[][] cases = {{"a,b", "abc123", "abc123", "abc123"}, {"nick", "abc12", "abc123", "abc123"},
				{"nick", "abc123", "abc_123", "abc_123"}, {"nick", "abc123", "abc123", "abc124"}};
		int[] messages = {R.string.message_nickname_fail, R.string.message_account_fail,
				R.string.message_password_fail, R.string.message_confirm_password_fail};
		for (int i = 0; i < cases.length; i++) {
			fill(one, cases[i]);
			expect(one, messages[i]);
			assertEquals("", text(one, FIELDS[i]));
			assertNull(shadowOf(one).getNextStartedActivity());
		}
		RegisterTwoActivity two = stepTwo(one, "nick", "abc123");
		two.findViewById(R.id.register_ok).performClick();
		expect(two, R.string.message_confirm_brand_fail);
	}

	@Test
	public void stepTwoShowsTheServersErrorCodesAndClosesOnOk() {
		RegisterOneActivity one = stepOne(new Intent(RuntimeEnvironment.getApplication(), RegisterOneActivity.class));
		// The account racer001 draws the server's error 07, whose dialog closes step two on OK.
		RegisterTwoActivity two = stepTwo(one, "N" + fresh(), "racer001");
		two.findViewById(R.id.register_ok).performClick();
		ok(expect(two, R.string.error_code_07));
		assertTrue(two.isFinishing());

		// an error page instead of JSON is a network error
		two = stepTwo(one, "N" + fresh(), fresh());
		BACKEND.answerNextWithErrorPage("001");
		two.findViewById(R.id.register_ok).performClick();
		ok(expect(two, R.string.internet_error));
		assertTrue(two.isFinishing());

		two = stepTwo(one, "N" + fresh(), fresh());
		offline(two);
		two.findViewById(R.id.register_ok).performClick();
		expect(two, R.string.check_internet);
	}

	/** Step one, once 006's catalogue is in CarInfo. */
	private static RegisterOneActivity stepOne(Intent intent) {
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class, intent).setup().get();
		// Waiting for both the catalogue version and the 15 CarInfo rows ensures step two's brand
		// wheel reads complete data.
		waitFor(() -> "4".equals(MyApplication.readCarVersion()));
		try (SQLiteDatabase db = new DBHelper(one).getReadableDatabase()) {
			assertEquals(15, DatabaseUtils.queryNumEntries(db, "CarInfo"));
		}
		return one;
	}

	private static RegisterTwoActivity stepTwo(RegisterOneActivity one, String nickname, String account) {
		// Both password fields get the same value, so step one passes and starts step two.
		fill(one, nickname, account, "secret9", "secret9");
		return Robolectric.buildActivity(RegisterTwoActivity.class, waitForStarted(one, RegisterTwoActivity.class)).setup().get();
	}

	private static void fill(RegisterOneActivity one, String... fields) {
		// Loops over FIELDS.length, so callers must pass all four values.
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) one.findViewById(FIELDS[i])).setText(fields[i]);
		}
		one.findViewById(R.id.register_continue).performClick();
	}

	private static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void ok(Fragment message) {
		message.getView().findViewById(R.id.dialog_single_choose_click).performClick();
	}

	private static String fresh() {
		// The remainder keeps the name to n plus at most eight digits, differing between calls
		// made at different nanoTime readings.
		return "n" + System.nanoTime() % 100000000;
	}

	private static String cars(Activity two) {
		return text(two, R.id.register_brand) + " " + text(two, R.id.register_cartype_1) + " " + text(two, R.id.register_cartype_2);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
