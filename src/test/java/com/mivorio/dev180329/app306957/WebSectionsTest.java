/*
 * Robolectric tests for the app's sections. They cover the action-bar list moving between sections
 * and back, and the shared link routing in the WebView sections. Other cases are refresh and
 * progress, back, downloads, state across recreate, the bundled HTML sections, the about and
 * settings menu, WebViewPager's drag handover, and fallbacks when no app can take a link. The
 * helpers act through the shadowed WebView: click calls the section's WebViewClient exactly as a
 * tapped link would, and loaded reads the last URL the view loaded.
 */
package com.mivorio.dev180329.app306957;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebSectionsTest {
	/**
	 * The four WebView sections that share the link routing checked in
	 * webSectionsLoadTheirPageAndRouteLinks; the HTML sections are tested separately.
	 */
	private static final Class<?>[] WEB_PAGES = { Website181924.class, Website181927.class, Facebook34179.class,
			Facebook34193.class };

	private static <T extends Activity> ActivityController<T> start(final Class<T> cls, final Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static WebView webView(final Activity activity) {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	/** Follows a link the way the WebView does: through the section's WebViewClient. */
	private static boolean click(final Activity activity, final String url) {
		final WebView view = webView(activity);
		// Returns what the client returns. True means the section dealt with the URL itself,
		// either by starting an intent or by loading it into the view.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private static String loaded(final Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	private static void noAppsAtAll() {
		// With checks on, starting an intent that nothing resolves throws
		// ActivityNotFoundException, as on a device without any of the apps.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void actionBarListOpensEverySectionAndComesBack() throws Exception {
		final String[] classes = RuntimeEnvironment.getApplication().getResources()
				.getStringArray(R.array.section_classes);
		// The section list has 10 entries, and the navigation list must show exactly that many.
		assertEquals(10, classes.length);
		final ActivityController<Website181924> home = start(Website181924.class, null);
		final ActionBar bar = home.get().getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(classes.length, bar.getNavigationItemCount());
		// The loop starts at 1 because entry 0 is the home section itself.
		for (int i = 1; i < classes.length; i++) {
			bar.setSelectedNavigationItem(i);
			final Intent intent = shadowOf(home.get()).getNextStartedActivity();
			assertEquals(classes[i], intent.getComponent().getClassName());
			// Robolectric's spinner reports a selection at once and again on layout: drop the repeat.
			shadowOf(Looper.getMainLooper()).idle();
			// Clearing drops the repeated start, so the later null checks see only new starts.
			shadowOf(home.get()).clearNextStartedActivities();
			// Home is paused and stopped as when another activity covers it; restart().resume() at
			// the end of the loop brings it back.
			home.pause().stop();

			final ActivityController<? extends Activity> section = start(
					Class.forName(classes[i]).asSubclass(Activity.class), intent);
			// Some sections are not SherlockActivity subclasses; ABS wraps the platform action bar.
			final android.app.ActionBar sectionBar = section.get().getActionBar();
			assertEquals(ActionBar.NAVIGATION_MODE_LIST, sectionBar.getNavigationMode());
			// Each section must preselect its own index i in its navigation list.
			assertEquals(i, sectionBar.getSelectedNavigationIndex());
			shadowOf(Looper.getMainLooper()).idle();
			// Selecting its own entry starts nothing.
			assertNull(shadowOf(section.get()).getNextStartedActivity());
			section.pause().stop().destroy();

			home.restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			// Back on home, the list must show entry 0 again without starting any activity.
			assertEquals(0, bar.getSelectedNavigationIndex());
			assertNull(shadowOf(home.get()).getNextStartedActivity());
		}
	}

	@Test
	public void webSectionsLoadTheirPageAndRouteLinks() {
		for (final Class<?> cls : WEB_PAGES) {
			final ActivityController<? extends Activity> controller = start(cls.asSubclass(Activity.class), null);
			final Activity activity = controller.get();
			final String name = cls.getSimpleName();
			// The expected start page comes from the string resource named after the class,
			// followed by "_webview_content".
			final int content = activity.getResources().getIdentifier(name + "_webview_content", "string",
					activity.getPackageName());
			assertEquals(activity.getString(content), loaded(activity));

			// A tel: link becomes ACTION_DIAL. Each link in the following list becomes ACTION_VIEW
			// with the same data string, including the https YouTube page.
			assertTrue(click(activity, "tel:5550100"));
			assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
			for (final String url : new String[] { "mailto:a@example.org", "geo:0,0", "market://details?id=x",
					"vnd.youtube:abc", "https://www.youtube.com/watch?v=abc" }) {
				assertTrue(click(activity, url));
				final Intent intent = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals(url, intent.getDataString());
			}
			// A link on the local server loads inside the view and starts no activity.
			final String next = "http://127.0.0.1:18329/" + name + "/next";
			assertTrue(click(activity, next));
			assertEquals(next, loaded(activity));
			assertNull(shadowOf(activity).getNextStartedActivity());
			// The return value is ignored here. The checks below expect about:blank to be
			// intercepted and the URL last passed through click loaded again, not the one given to
			// loadUrl directly.
			click(activity, "http://127.0.0.1:18329/other");
			webView(activity).loadUrl(next);
			assertTrue(click(activity, "about:blank"));
			assertEquals("http://127.0.0.1:18329/other", loaded(activity));

			// Refresh reloads; a page load shows the progress view in place of the refresh item.
			final RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
			// The refresh item must call reload on the WebView exactly once.
			assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
			final WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
			// A page start puts a progress action view on the refresh item, and a page finish
			// removes it.
			client.onPageStarted(webView(activity), next, null);
			assertNotNull(menu.findItem(R.id.refresh).getActionView());
			client.onPageFinished(webView(activity), next);
			assertNull(menu.findItem(R.id.refresh).getActionView());

			// With back history, Back is consumed by going back in the WebView, and the activity
			// does not finish.
			shadowOf(webView(activity)).setCanGoBack(true);
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK)));
			assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
			assertFalse(activity.isFinishing());

			// The download must start a viewer intent typed with the reported MIME type.
			shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://127.0.0.1:18329/f.pdf", "",
					"", "application/pdf", 1);
			assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());

			// A history entry is pushed so that after recreate the section reloads next from its
			// saved state.
			shadowOf(webView(activity)).pushEntryToHistory(next);
			controller.recreate();
			assertEquals(next, loaded(controller.get()));

			// The NAVIGATION_PAGE extra is appended to the asset folder named after the class, so
			// "/p.html" must load p.html from that folder.
			final Intent page = new Intent().putExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE", "/p.html");
			assertEquals("file:///android_asset/" + name + "/p.html", loaded(start(cls.asSubclass(Activity.class),
					page).get()));
		}
	}

	@Test
	public void webSectionsSaveTheirViewsAlongWithTheHistory() {
		for (final Class<?> cls : new Class<?>[] { Website181924.class, Website181927.class, Facebook34179.class,
				Facebook34193.class, Html16663.class, Html16680.class }) {
			final Bundle state = new Bundle();
			start(cls.asSubclass(Activity.class), null).saveInstanceState(state);
			// The class name is the assert message, so a failure names the section whose view
			// hierarchy state is missing.
			assertNotNull(cls.getSimpleName(), state.getBundle("android:viewHierarchyState"));
		}
	}

	@Test
	public void htmlSectionsShowTheirBundledPages() throws Exception {
		final Html16663 browserLinks = start(Html16663.class, null).get();
		final Html16680 inViewLinks = start(Html16680.class, null).get();
		for (final Activity activity : new Activity[] { browserLinks, inViewLinks }) {
			final String dir = "file:///android_asset/" + activity.getClass().getSimpleName() + "/";
			assertEquals(dir + "index.html", loaded(activity));
			final InputStream in = activity.getAssets().open(activity.getClass().getSimpleName() + "/index.html");
			// The "\\A" delimiter makes the whole stream one token, so page holds the entire file.
			final String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page.contains("href=\"second.html\"") && page.contains("href=\"tel:"));
			// Pages in the same asset folder load inside the view in both HTML sections.
			assertTrue(click(activity, dir + "second.html"));
			assertEquals(dir + "second.html", loaded(activity));
			assertTrue(click(activity, "tel:5550100"));
			assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		}
		final String outside = "http://127.0.0.1:18329/outside";
		// Html16663 sends outside links to an ACTION_VIEW intent, while Html16680 loads them
		// itself and starts nothing.
		assertTrue(click(browserLinks, outside));
		assertEquals(outside, shadowOf(browserLinks).getNextStartedActivity().getDataString());
		assertTrue(click(inViewLinks, outside));
		assertEquals(outside, loaded(inViewLinks));
		assertNull(shadowOf(inViewLinks).getNextStartedActivity());

		// granted records each callback. browserLinks must invoke its callback with allow set to
		// true. inViewLinks must never invoke its callback at all, since that callback would set
		// true whatever it was passed.
		final boolean[] granted = new boolean[2];
		shadowOf(webView(browserLinks)).getWebChromeClient().onGeolocationPermissionsShowPrompt("o",
				new GeolocationPermissions.Callback() {
					@Override
					public void invoke(final String origin, final boolean allow, final boolean retain) {
						granted[0] = allow;
					}
				});
		shadowOf(webView(inViewLinks)).getWebChromeClient().onGeolocationPermissionsShowPrompt("o",
				new GeolocationPermissions.Callback() {
					@Override
					public void invoke(final String origin, final boolean allow, final boolean retain) {
						granted[1] = true;
					}
				});
		assertTrue(granted[0]);
		assertFalse(granted[1]);
	}

	@Test
	public void menuShowsAboutAndOpensSettingsWhoseCheckboxKeepsItsState() {
		for (final Class<?> cls : new Class<?>[] { Website181924.class, Facebook34193.class, Html16663.class }) {
			final Activity activity = start(cls.asSubclass(Activity.class), null).get();
			final RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			// The menu holds exactly three items, in the order refresh, about, settings.
			assertEquals(3, menu.size());
			assertEquals(R.id.refresh, menu.getItem(0).getItemId());
			assertEquals(R.id.menu_about, menu.getItem(1).getItemId());
			assertEquals(R.id.menu_settings, menu.getItem(2).getItemId());

			assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
			final CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
			assertTrue(message.toString().contains(activity.getString(R.string.app_name)));
			// The about dialog's message must contain the app name and "1.0", and the dialog must
			// be showing.
			assertTrue(message.toString().contains("1.0"));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

			assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
			assertEquals(SettingsActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		final SettingsActivity settings = start(SettingsActivity.class, null).get();
		// enable_analytics starts checked. Clicking row 0 unchecks it, and a fresh
		// SettingsActivity still reads it unchecked, so the value is kept across instances.
		final CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("enable_analytics");
		assertTrue(box.isChecked());
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(box.isChecked());
		final SettingsActivity again = start(SettingsActivity.class, null).get();
		assertFalse(((CheckBoxPreference) again.findPreference("enable_analytics")).isChecked());
	}

	/** Stands in for page content 1000 px wide in a 400 px view, scrolled to the given offset. */
	private static final class WidePage extends ExtendedWebView {
		/**
		 * With range 1000 and extent 400, the offset runs from 0 to 600 (1000 - 400).
		 */
		int offset;

		WidePage(final Activity activity) {
			super(activity);
		}

		@Override
		protected int computeHorizontalScrollRange() {
			return 1000;
		}

		@Override
		protected int computeHorizontalScrollExtent() {
			return 400;
		}

		@Override
		protected int computeHorizontalScrollOffset() {
			return offset;
		}
	}

	@Test
	public void webViewPagerLeavesTheDragToAPageThatCanStillScroll() {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		final WidePage page = new WidePage(activity);
		final WebViewPager pager = new WebViewPager(activity, null);
		// ViewPager asks canScroll about the view under the finger (dx < 0: finger moves left) and
		// leaves the drag to it when true.
		page.offset = 300;
		// At offset 300 the page can still scroll either way, so the pager leaves the drag to it
		// in both directions.
		assertTrue(pager.canScroll(page, true, -100, 10, 10));
		assertTrue(pager.canScroll(page, true, 100, 10, 10));
		page.offset = 600;
		// At 600 the page is at its right edge, so a drag with dx -100 goes to the pager; a drag
		// with dx 100 can still scroll the page back.
		assertFalse(pager.canScroll(page, true, -100, 10, 10));
		assertTrue(pager.canScroll(page, true, 100, 10, 10));
		page.offset = 0;
		// At 0 the page is at its left edge, so dx 100 goes to the pager.
		assertFalse(pager.canScroll(page, true, 100, 10, 10));
	}

	@Test
	public void linksWithoutAnAppFallBack() {
		final Website181924 web = start(Website181924.class, null).get();
		final Html16663 html = start(Html16663.class, null).get();
		// Checks are switched on only after both activities have started, so their setup is
		// unaffected.
		noAppsAtAll();
		for (final Activity activity : new Activity[] { web, html }) {
			ShadowToast.reset();
			assertTrue(click(activity, "tel:5550100"));
			// Without a dialer, the tel: link gives a toast and is never loaded into the view.
			assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
			assertFalse(loaded(activity).startsWith("tel:"));
			assertTrue(click(activity, "geo:0,0"));
			// geo: and YouTube links with no app to open them load in the view instead.
			assertEquals("geo:0,0", loaded(activity));
			assertTrue(click(activity, "https://www.youtube.com/watch?v=abc"));
			assertEquals("https://www.youtube.com/watch?v=abc", loaded(activity));
		}
		// openExternally: Html16663 sends the outside link to the browser, or loads it itself without one.
		final String outside = "http://127.0.0.1:18329/outside";
		assertTrue(click(html, outside));
		assertEquals(outside, loaded(html));
		assertNull(shadowOf(html).getNextStartedActivity());

		// A download without a viewer goes to the browser.
		final ComponentName browser = new ComponentName("browser", "browser.Browser");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		// The browser is registered only for http VIEW intents with the DEFAULT category. The
		// expected intent carries the file URL with no MIME type, so it matches that filter even
		// though no PDF viewer exists.
		shadowOf(web.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(web.getPackageManager()).addIntentFilterForActivity(browser, filter);
		final String file = "http://127.0.0.1:18329/f.pdf";
		shadowOf(webView(web)).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 1);
		final Intent opened = shadowOf(web).getNextStartedActivity();
		assertEquals(file, opened.getDataString());
		assertNull(opened.getType());
	}
}
