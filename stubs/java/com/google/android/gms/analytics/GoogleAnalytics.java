package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in of Google Analytics' GoogleAnalytics (not the real library): it hands out trackers that
 * record nothing, so the app runs without the analytics service.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * The tracking id is ignored here, unlike the real library.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
