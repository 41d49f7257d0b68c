/*
 * Drives sign-in end to end against the test backend. MainActivity sends a visitor to
 * LoginActivity, and a good login opens MainActivity and leaves the user, the completed runs and
 * the sign-in flags in local storage. An empty field, a wrong password and a lost network each end
 * in their own message dialog, and the forgotten-password link builds a mail intent. expect, which
 * RankingTest also imports, polls the fragment manager for the newest message dialog carrying a
 * given text.
 */
package com.soldanix.itracktouge.view.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

public class LoginActivityTest extends AppTest {

	@Test
	public void mainSendsANewUserToLoginWhichStoresTheUserAndOpensMain() {
		// An explicit component in the app's package with auto_login off, as the splash screen
		// would send it.
		Intent fromSplash = new Intent().setClassName("com.soldanix.itracktouge_car", MainActivity.class.getName())
				.putExtra("auto_login", false);
		// MainActivity finishes in onCreate when nobody is signed in, so Android never resumes it
		MainActivity gate = Robolectric.buildActivity(MainActivity.class, fromSplash).create().get();
		assertTrue(gate.isFinishing());
		// The login screen is built only from the intent MainActivity started, so the test follows
		// the real hand-off.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStarted(gate, LoginActivity.class)).setup().get();

		type(login, "racer001", "secret01");
		Intent main = waitForStarted(login, MainActivity.class);
		assertFalse(main.getBooleanExtra("auto_login", true));
		assertTrue(login.isFinishing());
		// A one-element array lets the presenter's callback hand back the loaded user; the
		// assertions right after load rely on the callback having run by then.
		IPersonalModel.Data[] user = new IPersonalModel.Data[1];
		new PersonalPresenter(login, data -> user[0] = data).load();
		assertEquals(Arrays.asList("racer001", "山道阿明", "Toyota", "86", "GT"), Arrays.asList(user[0].getAccount(),
				user[0].getNickName(), user[0].getBrand(), user[0].getCarType1(), user[0].getCarType2()));
		assertFalse(user[0].getLoginTime().isEmpty());
		List<String> completed = new ArrayList<>();
		// RunPresenter hands back the completed speedway ids stored for this user during login.
		new RunPresenter(login, completed::addAll).load();
		assertEquals(Arrays.asList("1001", "2001"), completed);
		// Both stored flags are set by the successful login.
		assertTrue(MyApplication.readAppVersion());
		assertTrue(MyApplication.readIsSignin());
	}

	@Test
	public void emptyFieldWrongLoginAndNoConnectionEachGiveTheirMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "racer002", "");
		// An empty password is turned away with login_message before any wrong-password reply can
		// appear.
		expect(login, R.string.login_message);
		type(login, "racer002", "wrong99");
		expect(login, R.string.error_code_05);

		// The network is dropped last so that the wrong-password check above can still reach the
		// backend.
		ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		type(login, "racer002", "secret02");
		expect(login, R.string.check_internet);
		// None of the three failures starts another screen or signs the user in.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyApplication.readIsSignin());
	}

	@Test
	public void forgottenPasswordMailsSupportWithTheAccountTyped() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_password).performClick();
		// With no account typed, only the message shows; the next started activity is therefore
		// the mail below.
		expect(login, R.string.forget_password_message);

		((EditText) login.findViewById(R.id.login_account)).setText("racer002");
		login.findViewById(R.id.login_forget_password).performClick();
		// The second tap, with an account typed, targets the mail app's package, addresses the
		// support mailbox and names the account in the subject.
		Intent mail = shadowOf(login).getNextStartedActivity();
		assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
		assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("racer002"));
	}

	/**
	 * Fills both fields and taps OK; the login runs from the tap, so callers wait for its outcome.
	 */
	private static void type(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_ok).performClick();
	}

	/** Waits for the newest message dialog (MyApplication.showMessage) to show the text; returns that dialog. */
	public static SingleChooseDialog expect(FragmentActivity activity, int text) {
		String expected = activity.getString(text);
		SingleChooseDialog[] shown = new SingleChooseDialog[1];
		// Each poll walks the fragments in order and keeps the last message dialog whose view
		// exists, so the newest shown wins. A dialog found on an earlier poll stays chosen until a
		// newer one appears.
		waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				shown[0] = f instanceof SingleChooseDialog && f.getView() != null ? (SingleChooseDialog) f : shown[0];
			}
			// Compares the dialog's summary view, not its arguments, so the text must actually be
			// on screen.
			return shown[0] != null && expected.equals(((TextView) shown[0].getView()
					.findViewById(R.id.dialog_single_choose_summary)).getText().toString());
		});
		return shown[0];
	}
}
