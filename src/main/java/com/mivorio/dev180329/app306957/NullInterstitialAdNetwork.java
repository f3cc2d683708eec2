/*
 * A placeholder interstitial BaseAdNetwork that builds no view, is never ready, returns false from
 * showView and gives priority 0.
 */
package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullInterstitialAdNetwork extends BaseAdNetwork {
	/**
	 * Returns false without using the listener, so no load result is reported from here.
	 */
	@Override
	public final boolean onCreateAdView(Activity activity, ViewGroup parent, AdViewUtils.AdLoadListener listener) {
		return false;
	}

	@Override
	public final View createView(LayoutInflater inflateFrom) {
		return null;
	}

	@Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showView(View adView) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
