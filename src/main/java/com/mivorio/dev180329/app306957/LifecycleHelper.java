package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The sections' lifecycle callbacks in one place: start, resume and pause reach the ad adapters
 * through AdFallbackManager; the other steps have nothing to forward.
 */
final class LifecycleHelper {
	private LifecycleHelper() {
	}

	/**
	 * Places a banner in the layout at the given position. Every section passes
	 * AdConfig.AdPosition.NONE, which adds no banner.
	 */
	static void attach(final Activity activity, final LinearLayout layout, final AdConfig.AdPosition position,
			final boolean above) {
	}

	static void onStart(final Activity activity) {
		AdFallbackManager.onStart(activity);
	}

	static void onStop() {
	}

	/** Runs before the section's own onPause work. */
	static void pause() {
	}

	static void onPause(final Activity activity) {
		AdFallbackManager.onPause(activity);
	}

	static void onResume(final Activity activity) {
		AdFallbackManager.onResume(activity);
	}

	static void onDestroy(final Activity activity) {
	}

	static void onBackPressed(final Activity activity) {
	}
}
