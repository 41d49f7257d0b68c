/*
 * Runs the app from its launcher entry under Robolectric and follows each activity start until a
 * screen stays put. It then prints that screen's class and renders its window to a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.PlainTabActivityShadow;

/**
 * Starts the app in its host, Robolectric: the launcher's intent opens LandingActivity, the splash
 * runs its course against the stand-in backend (itracktouge.server, by default this machine's port
 * 12002), and the screen it leads to is printed and saved as target/start-screen.png. Not part of
 * the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlainTabActivityShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	static {
		// Keeps a server value passed on the command line and fills in the default only when none
		// was given; the static block sets it before the test method runs.
		System.setProperty("itracktouge.server", System.getProperty("itracktouge.server", "http://127.0.0.1:12002"));
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The intent names the activity only by class name, so the class is loaded by name and
		// driven through setup.
		Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Each pass builds the activity the current screen started and repeats until a screen
		// starts nothing within the wait.
		while (true) {
			Activity from = screen;
			// the splash moves on after 3 s of its own timers; a screen that starts nothing in 8 s is the one reached
			for (long end = System.currentTimeMillis() + 8000; shadowOf(from).peekNextStartedActivity() == null
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
				// Idling runs the main looper's queued work; the 20 ms sleep lets real-time timers
				// fire between passes.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// getNextStartedActivity removes the intent, unlike the peek in the loop.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("Screen shown: " + screen.getClass().getName());
		View view = screen.getWindow().getDecorView();
		// setup laid out the decor view, so its size is the screen's; native graphics mode makes
		// draw paint real pixels.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture saved: " + file.getAbsolutePath());
	}
}
