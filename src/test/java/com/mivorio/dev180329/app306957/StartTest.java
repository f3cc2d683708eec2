/*
 * Starts whatever activity the manifest marks as launcher and checks that it is Website181924. It
 * then checks that the activity loads its web content string and shows a list-navigation action
 * bar with entry 0 selected. Finally it checks that o.a().pending holds a start entry after setup
 * and a stop entry only after pause().stop().
 */
package com.mivorio.dev180329.app306957;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.o;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherFromManifestShowsItsSectionAndRecordsItsHits() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test follows the manifest
		// declaration instead of naming the class.
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		final Activity activity = controller.get();

		assertEquals(Website181924.class, activity.getClass());
		final WebView webView = (WebView) activity.findViewById(R.id.webView1);
		// The web view's last loaded URL must equal the string resource itself.
		assertEquals(activity.getString(R.string.Website181924_webview_content), shadowOf(webView).getLastLoadedUrl());
		final ActionBar actionBar = ((SherlockActivity) activity).getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		assertTrue(o.a().pending.contains("activityStart Website181924"));

		// The stop entry is checked only after the controller drives the activity through pause
		// and stop.
		controller.pause().stop();
		assertTrue(o.a().pending.contains("activityStop Website181924"));
	}
}
