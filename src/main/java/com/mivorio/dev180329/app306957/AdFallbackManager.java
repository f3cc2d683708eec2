/*
 * Picks a fallback ad network when an ad view needs one, and passes Activity lifecycle calls on to
 * whichever ad adapters exist. All adapters and the fallback cursor are static, so every instance
 * shares them. showFallbackAd asks getNextFallbackNetwork for the next adapter, marks it as a
 * fallback that reports to this listener, and shows it in a child of the given view whose id is
 * the adapter's priority. resetFallbackIndex rewinds the cursor so the search starts over.
 */
package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener {
	private static final boolean debugEnabled = false;
	private static final boolean verboseLogging = false;

	private static BannerAdapter bannerAdapter;
	private static SecondaryBannerAdapter secondaryBannerAdapter;

	private static NullBannerAdNetwork nullBannerAdapter;
	private static NullInterstitialAdNetwork nullInterstitialAdapter;
	private static NullNativeAdNetwork nullNativeAdapter;

	private static InterstitialAdapter interstitialAdapter;
	private static NativeAdapter nativeAdapter;
	private static SecondaryNativeAdapter secondaryNativeAdapter;
	private static PrimaryAdapter primaryAdapter;

	/**
	 * Shared cursor into the fallback order. Each call of getNextFallbackNetwork moves it forward
	 * by one whether or not a network is found, and only resetFallbackIndex sets it back to 0.
	 */
	private static int fallbackIndex = 0;

	/**
	 * Evaluates to 7 either way, since the debug term is at most 1; the search loop never looks
	 * past this index.
	 */
	private final static int maxFallbackIndex = Math.max((debugEnabled ? 1 : 0),
		7);

	static void initAdapters() {
	}

	private static LeadBoltAdapter leadBoltAdapter;
	private static ExtraBannerAdapter extraBannerAdapter;

    private static int networkIndex1 = -1, networkIndex2 = -1, networkIndex3 = -1, networkIndex4 = -1, networkIndex5 = 0,
        networkIndex6 = -1, networkIndex7 = -1, networkIndex8 = -1, networkIndex9 = -1, networkIndex10 = -1,
        networkIndex11 = -1, networkIndex12 = -1, networkIndex13 = -1, networkIndex14 = -1, networkIndex15 = -1,
        networkIndex16 = -1, networkIndex17 = -1, networkIndex18 = -1, networkIndex19 = -1, networkIndex20 = -1,
        networkIndex21 = -1, networkIndex22 = -1;
    private static boolean initialized = false;

	@Override
	public final void resetFallbackIndex() {
		// Without this reset, after seven calls the loop's starting index passes maxFallbackIndex
		// and the search loop does not run at all.
		fallbackIndex = 0;
	}

	@Override
	public final void showFallbackAd(View adView) {
		// With no container there is nowhere to place a fallback, so the method returns before
		// getNextFallbackNetwork is called and the cursor does not move.
		if (adView == null) {
			return;
		}
		BaseAdNetwork nextAdapter = getNextFallbackNetwork();
		if (nextAdapter != null) {
			// The adapter's priority doubles as the view id searched for under adView. If no such
			// child exists the adapter is not shown, though the cursor has already moved.
			final int id = nextAdapter.getPriority();
			final View fallbackView = AdViewUtils.findChildView(adView, id);
			if (fallbackView != null) {
				nextAdapter.showView(fallbackView);
			}
		}
	}

	/** Get the next (fallback) network by continuing where fallbackIndex left off. 
	 * This method is called within the fallback logic, and should not be called by outside code.
	 * @return the next fallback banner (BaseAdNetwork) based on fallbackIndex, or
	 *         null if there are no more fallback banners for the application configuration.
	 */
	private BaseAdNetwork getNextFallbackNetwork() {
		BaseAdNetwork result = null;
		// Starts one past the last tried index. An index is skipped unless debugEnabled is true
		// and the index equals -1. With debugEnabled false, every index from fallbackIndex+1 to 7
		// is skipped, so the method returns null.
		for (int i = ++fallbackIndex; i <= maxFallbackIndex; ++i) {
			// LeadBolt is the only fallback network; its index is -1
			if (!debugEnabled || i != -1) {
				continue;
			}
			// The LeadBolt adapter is created once and then reused, which also makes it reachable
			// by the lifecycle methods below.
			if (leadBoltAdapter == null) {
				leadBoltAdapter = new LeadBoltAdapter();
			}
			result = leadBoltAdapter;
			break;
		}

		// Marks the chosen adapter as a fallback and points its listener back at this manager, so
		// the adapter can call back into it.
		if (result != null) {
			result.fallbackListener = this;
			result.isFallback = true;
		}
		return result;
	}
	
	static void checkAdapters() {
		if (primaryAdapter != null) { PrimaryAdapter adapter = primaryAdapter; }

		if (bannerAdapter != null) { BannerAdapter adapter = bannerAdapter; }
		if (secondaryBannerAdapter != null) { SecondaryBannerAdapter adapter = secondaryBannerAdapter; }
		if (nullBannerAdapter != null) { NullBannerAdNetwork adapter = nullBannerAdapter; }
		if (leadBoltAdapter != null) { LeadBoltAdapter adapter = leadBoltAdapter; }
		if (extraBannerAdapter != null) { ExtraBannerAdapter adapter = extraBannerAdapter; }

		if (nullInterstitialAdapter != null) { NullInterstitialAdNetwork adapter = nullInterstitialAdapter; }
		
		if (interstitialAdapter != null) { InterstitialAdapter adapter = interstitialAdapter; }

		if (nullNativeAdapter != null) { NullNativeAdNetwork adapter = nullNativeAdapter; }

		if (nativeAdapter != null) { NativeAdapter adapter = nativeAdapter; }
		if (secondaryNativeAdapter != null) { SecondaryNativeAdapter adapter = secondaryNativeAdapter; }
	}

	/**
	 * Calls onStart on each adapter that exists, in a fixed order: primary, banner adapters,
	 * interstitial, then native. The null checks let this run before any adapter has been made.
	 */
	static void onStart(Activity activity) {
		if (primaryAdapter != null) primaryAdapter.onStart(activity);

		if (bannerAdapter != null) bannerAdapter.onStart(activity);
		if (secondaryBannerAdapter != null) secondaryBannerAdapter.onStart(activity);
		if (nullBannerAdapter != null) nullBannerAdapter.onStart(activity);
		if (leadBoltAdapter != null) leadBoltAdapter.onStart(activity);
		if (extraBannerAdapter != null) extraBannerAdapter.onStart(activity);

		if (nullInterstitialAdapter != null) nullInterstitialAdapter.onStart(activity);
		
		if (interstitialAdapter != null) interstitialAdapter.onStart(activity);
		
		if (nullNativeAdapter != null) nullNativeAdapter.onStart(activity);

		if (nativeAdapter != null) nativeAdapter.onStart(activity);
		if (secondaryNativeAdapter != null) secondaryNativeAdapter.onStart(activity);
	}

	/**
	 * Same order and null handling as onStart, for onResume.
	 */
	static void onResume(Activity activity) {
		if (primaryAdapter != null) primaryAdapter.onResume(activity);

		if (bannerAdapter != null) bannerAdapter.onResume(activity);
		if (secondaryBannerAdapter != null) secondaryBannerAdapter.onResume(activity);
		if (nullBannerAdapter != null) nullBannerAdapter.onResume(activity);
		if (leadBoltAdapter != null) leadBoltAdapter.onResume(activity);
		if (extraBannerAdapter != null) extraBannerAdapter.onResume(activity);

		if (nullInterstitialAdapter != null) nullInterstitialAdapter.onResume(activity);
		
		if (interstitialAdapter != null) interstitialAdapter.onResume(activity);

		if (nullNativeAdapter != null) nullNativeAdapter.onResume(activity);

		if (nativeAdapter != null) nativeAdapter.onResume(activity);
		if (secondaryNativeAdapter != null) secondaryNativeAdapter.onResume(activity);
	}

	/**
	 * Same order and null handling as onStart, for onPause.
	 */
	static void onPause(Activity activity) {
		if (primaryAdapter != null) primaryAdapter.onPause(activity);

		if (bannerAdapter != null) bannerAdapter.onPause(activity);
		if (secondaryBannerAdapter != null) secondaryBannerAdapter.onPause(activity);
		if (nullBannerAdapter != null) nullBannerAdapter.onPause(activity);
		if (leadBoltAdapter != null) leadBoltAdapter.onPause(activity);
		if (extraBannerAdapter != null) extraBannerAdapter.onPause(activity);

		if (nullInterstitialAdapter != null) nullInterstitialAdapter.onPause(activity);
		
		if (interstitialAdapter != null) interstitialAdapter.onPause(activity);
		
		if (nullNativeAdapter != null) nullNativeAdapter.onPause(activity);

		if (nativeAdapter != null) nativeAdapter.onPause(activity);
		if (secondaryNativeAdapter != null) secondaryNativeAdapter.onPause(activity);
	}
}
