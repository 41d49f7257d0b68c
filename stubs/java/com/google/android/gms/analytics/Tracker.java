package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in of Google Analytics' Tracker (not the real library): screen names and hits are
 * accepted and dropped; nothing is recorded or sent.
 */
public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	/**
	 * Drops the hit; the real Tracker sends it.
	 */
	public void send(Map<String, String> params) {
	}
}
