/*
 * Builds the About dialog (dialog id 0 of every section): the app's name and version.
 */
package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class DialogHelper {
	private DialogHelper() {
	}

	static Dialog createDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.about)
				.setMessage("")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Fills in the message; the version name comes from the manifest.
	 */
	static void prepareDialog(final Dialog dialog) {
		final Context context = dialog.getContext();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
		}
		((AlertDialog) dialog).setMessage(context.getString(R.string.about_message,
				context.getString(R.string.app_name), version));
	}
}
