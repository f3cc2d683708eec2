package com.mivorio.dev180329.app306957;

/**
 * Ad placement settings the sections pass to LifecycleHelper.attach.
 */
final class AdConfig {
	/** Where a section shows its banner; NONE shows none. */
	enum AdPosition {
		NONE
	}

	private AdConfig() {
	}
}
