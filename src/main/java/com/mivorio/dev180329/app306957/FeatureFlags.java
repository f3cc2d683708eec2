/*
 * Decides which links leave the app: http(s) links to YouTube and Google Play hosts open in an
 * app that handles them, and openUrl hands any URL to an activity that views it.
 */
package com.mivorio.dev180329.app306957;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeatureFlags {
	private static final String[] SPECIAL_HOSTS = { "youtube.com", "youtu.be", "play.google.com" };

	private FeatureFlags() {
	}

	/**
	 * True for http(s) links whose host is one of SPECIAL_HOSTS or a subdomain of one.
	 */
	static boolean isSpecialUrl(final String url) {
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		final String name = host.toLowerCase();
		for (final String special : SPECIAL_HOSTS) {
			if (name.equals(special) || name.endsWith("." + special)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when no activity takes the link, so the caller can route it on.
	 */
	static boolean openSpecialUrl(final Context context, final String url) {
		try {
			openUrl(context, url);
			return true;
		} catch (final ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Throws ActivityNotFoundException when nothing can view the URL.
	 */
	static void openUrl(final Context context, final String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Setting a wallpaper is offered everywhere.
	 */
	static boolean isWallpaperUnsupported() {
		return false;
	}
}
