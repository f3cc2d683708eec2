package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every ad network adapter. AdFallbackManager forwards the activity lifecycle to each
 * adapter it holds and, after a failure, marks the next one as a fallback that reports back to it.
 */
public abstract class BaseAdNetwork {
	FallbackListener fallbackListener = null;
	boolean isFallback = false;

	public abstract boolean onCreateAdView(Activity activity, ViewGroup parent, AdViewUtils.AdLoadListener listener);

	public abstract View createView(LayoutInflater inflateFrom);

	protected abstract boolean isReady();

	protected abstract boolean showView(View adView);

	protected abstract int getPriority();

	void onStart(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onPause(Activity activity) {
	}
}
