package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Google Analytics' HitBuilders (not the real library): the screen-view hit is an
 * empty map for the stand-in Tracker to drop.
 */
public class HitBuilders {

	public static class AppViewBuilder {

		/**
		 * Empty here; the real map carries the hit type.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
