package com.mivorio.dev180329.app306957;

import android.view.View;
import android.view.ViewGroup;

/**
 * Ad view lookups shared by the ad adapters and AdFallbackManager.
 */
final class AdViewUtils {
	/** Receives the outcome of an adapter's ad request. */
	interface AdLoadListener {
	}

	private AdViewUtils() {
	}

	/**
	 * Returns the direct child of parent whose id is id, or null when parent holds none.
	 */
	static View findChildView(final View parent, final int id) {
		if (parent instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) parent;
			for (int i = 0; i < group.getChildCount(); i++) {
				final View child = group.getChildAt(i);
				if (child.getId() == id) {
					return child;
				}
			}
		}
		return null;
	}
}
