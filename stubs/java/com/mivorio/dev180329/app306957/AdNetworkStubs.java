/*
 * Stand-ins for the ad network SDK adapters that AdFallbackManager names (the SDKs are not part of
 * this build): like the Null*AdNetwork classes, each creates and shows no view, is never ready and
 * has priority 0.
 */
package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract class AdNetworkStub extends BaseAdNetwork {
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

final class PrimaryAdapter extends AdNetworkStub {
}

final class BannerAdapter extends AdNetworkStub {
}

final class SecondaryBannerAdapter extends AdNetworkStub {
}

final class LeadBoltAdapter extends AdNetworkStub {
}

final class ExtraBannerAdapter extends AdNetworkStub {
}

final class InterstitialAdapter extends AdNetworkStub {
}

final class NativeAdapter extends AdNetworkStub {
}

final class SecondaryNativeAdapter extends AdNetworkStub {
}
