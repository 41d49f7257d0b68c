package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge.view.timer.TimerActivity;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.backend.StandInBackend;

/**
 * Base of the app's tests: the stand-in backend runs in-process on a free port and APIContainer's
 * setting points at it, before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlainTabActivityShadow.class)
public abstract class AppTest {

	/**
	 * Shared by every test in the JVM; register makes a unique account name so that tests don't
	 * see each other's data.
	 */
	public static final StandInBackend BACKEND;
	/**
	 * Numbers the accounts made in this JVM, so two names can't collide.
	 */
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	static {
		try {
			// Port 0 lets the backend take a free port, which BACKEND.port() then reports.
			BACKEND = StandInBackend.start(0);
		} catch (Exception e) {
			// A failed start fails class initialisation, so every test of every subclass fails.
			throw new IllegalStateException(e);
		}
		System.setProperty("itracktouge.server", "http://127.0.0.1:" + BACKEND.port());
		// the ad pictures come from media-host.example:12002 (stubs/hosts); a stand-in already there serves them too
		try {
			StandInBackend.start(12002);
		} catch (Exception alreadyServed) {
		}
	}

	/** Lets the requests a test leaves running finish here, so that their replies don't reach the next test. */
	@After
	public void finishRequests() {
		// Android's THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, which exposes the active count
		// and the queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both must be empty: a task still queued would otherwise start and reply during the next
		// test.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Runs the main looper (and so the replies of the app's background requests) until done holds. */
	public static void waitFor(BooleanSupplier done) {
		// The timeout is wall-clock time, not Robolectric's clock, because the backend replies on
		// real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the main-looper tasks that are due, such as posted request results, before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The sleep gives background threads time to reach the backend between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start one of the given class and returns that intent; the others it started before are passed over. */
	public static Intent waitForStarted(Activity from, Class<? extends Activity> cls) {
		// An array holds the result because the lambda can only capture effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so the intents passed over
			// here can't be waited for later.
			for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
				// Intents without a component are skipped.
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens the tab of MainActivity's TabHost and returns its NavigationActivity, started from the tab's own intent. */
	public static NavigationActivity openTab(MainActivity main, int index) {
		TabHost host = main.getTabHost();
		host.setCurrentTab(index);
		// The tab's tag is its index as a string; the NavigationActivity is built separately from
		// the spec's intent rather than taken from the TabHost.
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(String.valueOf(index))).getContentAsIntent();
		return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
	}

	/** A tab's page built from the intent MainActivity gives it; the speedway and ranking tabs wait for their area list. */
	public static NavigationActivity openTab(int index) {
		// Builds the page without MainActivity, with only the tab index as an extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
				.putExtra(NavigationActivity.TAB_INDEX, index);
		NavigationActivity tab = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
		// Tab 0 has no area list to wait for.
		if (index > 0) {
			ListView areas = (ListView) tab.findViewById(R.id.area_list);
			waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		}
		return tab;
	}

	/** The row of the speedway in an area list. */
	public static int positionOf(ListView areas, String speedwayId) {
		// Returns the first matching row; a speedway that is not in the list fails the test.
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			if (speedwayId.equals(((ISpeedwayModel.Data) areas.getAdapter().getItem(i)).getSpeedwayId())) {
				return i;
			}
		}
		throw new AssertionError("no speedway " + speedwayId);
	}

	/** Opens the speedway's timer, as Message2Activity's OK does, and drives one lap through its sections, each leg taking the given seconds. */
	public static void driveOneLap(String speedway, int[] legs) {
		ListView areas = (ListView) openTab(1).findViewById(R.id.area_list);
		ISpeedwayModel.Data s = (ISpeedwayModel.Data) areas.getAdapter().getItem(positionOf(areas, speedway));
		double[][] route = {{s.getLapWStart(), s.getLapJStart()}, {s.getSecPointW1(), s.getSecPointJ1()},
				{s.getSecPointW2(), s.getSecPointJ2()}, {s.getSecPointW3(), s.getSecPointJ3()},
				{s.getLapWEnd(), s.getLapJEnd()}};

		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The timer opens straight from a speedway_id extra, skipping the page and the notice.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class).putExtra("speedway_id", speedway);
		TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
		// The target time of the next fix. For legs {30, 25, 20, 35} the fixes come at +0, +30,
		// +55, +75 and +110 s; with fewer legs, the remaining fixes share the last time.
		long at = SystemClock.elapsedRealtime();
		for (int i = 0; i < route.length; i++) {
			// idle() may run the clock on to a pending frame, so each fix comes at its exact time
			ShadowSystemClock.advanceBy(Duration.ofMillis(at - SystemClock.elapsedRealtime()));
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(route[i][0]);
			fix.setLongitude(route[i][1]);
			fix.setAccuracy(5);
			fix.setTime(SystemClock.elapsedRealtime());
			// handed over as MyLocation does, at once: a pending frame would delay simulateLocation's delivery
			timer.gotLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			if (i < legs.length) {
				at += legs[i] * 1000L;
			}
		}
		// End is tapped after the end fix has been handled.
		timer.findViewById(R.id.timer_end).performClick();
	}

	/** Signs a new account in and opens MainActivity from the intent that the login started. */
	public static MainActivity signInToMain() throws Exception {
		// The account is registered on the backend before signIn logs in with it.
		return Robolectric.buildActivity(MainActivity.class, signIn(register("Toyota", "86"))).setup().get();
	}

	public static String text(View parent, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Posts JSON straight to the stand-in backend, as the app would. */
	public static JSONObject post(String endpoint, JSONObject body) throws Exception {
		// The endpoint is the path under the backend's root; no content type is set.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BACKEND.port() + "/" + endpoint).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw IOException, which fails the caller.
		try (InputStream in = c.getInputStream()) {
			// The whole reply must be one JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The ad that the screen opens for that location, built from its intent, once its picture shows. */
	public static AdvertisingActivity shownAd(Activity from, String location) {
		Intent intent = waitForStarted(from, AdvertisingActivity.class);
		// The ad must be opened for the expected location.
		assertEquals(location, intent.getStringExtra("location"));
		AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class, intent).setup().get();
		ImageButton pic = (ImageButton) ad.findViewById(R.id.pic);
		// The picture loads in the background, so this waits until the button has a drawable.
		waitFor(() -> pic.getDrawable() != null);
		return ad;
	}

	/** Reports one tap of the location's ad, as the app does (017), and returns its count. */
	public static int adClicks(String location) {
		try {
			// The backend counts this post as one tap; the count in its reply is returned.
			return post("017", new JSONObject().put("location", location)).getInt("count");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new account on the backend, as RegisterTwoActivity sends it; returns its name. */
	public static String register(String brand, String carType1) throws Exception {
		// For example, nanoTime % 1000000 = 123456 and counter 3 give "d11234563"; the counter
		// keeps names unique within the JVM.
		String account = "d" + (1000000 + System.nanoTime() % 1000000) + ACCOUNTS.incrementAndGet();
		JSONObject o = new JSONObject().put("loginid", account).put("brand", brand).put("cartype", carType1)
				.put("cartype2", "").put("password", "secret1").put("password-repeat", "secret1")
				.put("name", "N" + account).put("email", account + "@mail.example").put("mobile", "0912345678")
				.put("uid", "uid-" + account);
		// Only checks that a reply came back, not what it says.
		assertNotNull(post("001", o));
		return account;
	}

	/** Signs the account in through LoginActivity and returns the intent of the MainActivity it opens. */
	public static Intent signIn(String account) {
		// The password matches the one register sets.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login_ok).performClick();
		// Returns the intent so the caller can build MainActivity itself.
		return waitForStarted(login, MainActivity.class);
	}
}
