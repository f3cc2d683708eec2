package com.mivorio.dev180329.app306957;

import android.app.Activity;

/**
 * One-time start-up work, run from every section's onCreate: the first call in the process sets up
 * the ad adapters, later calls do nothing.
 */
final class StartupHelper {
	private static boolean initialized = false;

	private StartupHelper() {
	}

	static void init(final Activity activity) {
		if (!initialized) {
			initialized = true;
			AdFallbackManager.initAdapters();
		}
	}
}
