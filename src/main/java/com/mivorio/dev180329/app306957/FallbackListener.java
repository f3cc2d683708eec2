package com.mivorio.dev180329.app306957;

import android.view.View;

/**
 * Told by a fallback adapter when its ad failed or succeeded, so the next network can be tried.
 */
public interface FallbackListener {
	void resetFallbackIndex();

	void showFallbackAd(View adView);
}
