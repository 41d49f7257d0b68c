/*
 * The paid answer is read when purchase is called, not when the listener runs.
 */
package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A stand-in of the store's in-app billing, not the real thing: it charges nothing and talks to no
 * store. Every purchase answers unpaid, unless a test's own call to setPaidForTest(true) makes it
 * answer paid. Like a store, it answers later, on the main thread, through the listener.
 */
public class StoreBilling {

	private static boolean sPaid = false;

	public interface OnPurchaseListener {
		void onPurchaseFinished(String sku, boolean paid);
	}

	/**
	 * For tests only: what the following purchases answer.
	 */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public static void purchase(Activity activity, final String sku, final OnPurchaseListener listener) {
		final boolean paid = sPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(sku, paid);
			}
		});
	}
}
