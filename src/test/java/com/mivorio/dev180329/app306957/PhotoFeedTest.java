/*
 * Robolectric tests for the photo feed screen, run against a local HTTP server that @Before starts
 * before each test. Each test builds the activity and then waits for the feed fetch and the image
 * loads by pumping the main looper through waitFor. loadedGrid is the usual entry point: it hands
 * back the grid only after one child is laid out per adapter item. The tests then check the
 * cursor, cell sizes, refresh, the viewer started by a tap, the share chooser from a long press,
 * and the static parser. Tests that stop the server restart it in a finally block before touching
 * refresh.
 */
package com.mivorio.dev180329.app306957;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import remote.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
	/**
	 * Every expected link and photo URL is built from this base: item i (0-based) should link to
	 * base + "photo" + (i+1) and show base + "photo" + (i+1) + ".jpg".
	 */
	private static final String FEED = "http://127.0.0.1:18329/feed/";

	@Before
	public void startServer() throws Exception {
		LocalServer.start();
	}

	/** Runs the main looper until done holds, for at most 10 s; its clock moves on too, as Volley's ImageLoader posts replies delayed. */
	private static void waitFor(final BooleanSupplier done) throws InterruptedException {
		// The cap comes from 200 rounds of 50 ms. The real sleep lets network threads make
		// progress. idleFor runs the posted tasks and the delayed ones that fall due in that 50 ms
		// of looper time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// After a timeout this assert fails the test, so the caller never carries on with the
		// condition still false.
		assertTrue(done.getAsBoolean());
	}

	private static GridView loadedGrid(final Flickr3907 activity) throws InterruptedException {
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// The child count has to equal the adapter count, so a six-row cursor waits until six
		// cells exist, not just until an adapter is set.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return grid;
	}

	@Test
	public void gridShowsOneSquarePhotoCellPerItemAndRefreshFetchesAgain() throws Exception {
		final Flickr3907 activity = Robolectric.buildActivity(Flickr3907.class).setup().get();
		final GridView grid = loadedGrid(activity);
		// Reading the cursor directly checks what the parser stored, apart from how the cells
		// render it.
		final Cursor items = ((FeedAdapter) grid.getAdapter()).getCursor();
		assertEquals(6, items.getCount());
		// the items name their photo as media:content, media:thumbnail, enclosure and description img in turn
		for (int i = 0; i < 6; i++) {
			items.moveToPosition(i);
			assertEquals("Photo " + (i + 1), items.getString(items.getColumnIndex("title")));
			assertEquals(FEED + "photo" + (i + 1), items.getString(items.getColumnIndex("link")));
			// The day digits are "1" followed by i, so index 0 expects 10 and index 5 expects 15.
			assertEquals("Fri, 1" + i + " Dec 2026 12:00:00 +0000", items.getString(items.getColumnIndex("date")));
			assertEquals(FEED + "photo" + (i + 1) + ".jpg", items.getString(items.getColumnIndex("photo")));
		}
		final View cell = grid.getChildAt(0);
		// Integer division sets the expected height. For example, a 480 px grid with 3 columns
		// gives 160 px cells, and the next check requires the width to match.
		assertEquals(grid.getWidth() / grid.getNumColumns(), cell.getHeight());
		assertEquals(cell.getWidth(), cell.getHeight());
		for (int i = 0; i < 6; i++) {
			// The cast means each grid cell is the NetworkImageView itself. Each wait passes only
			// once Volley's delayed reply has run on the advancing looper clock.
			final NetworkImageView photo = (NetworkImageView) grid.getChildAt(i);
			waitFor(() -> photo.getDrawable() != null);
		}

		// The first adapter is kept so the wait below can tell that refresh installed a new
		// adapter instead of keeping the old one.
		final ListAdapter first = grid.getAdapter();
		activity.onCreateOptionsMenu(new RoboMenu(activity));
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> grid.getAdapter() != first && grid.getChildCount() == 6);
		// the new adapter arrives after the first layout and still gets square cells
		assertEquals(cell.getWidth(), grid.getChildAt(0).getHeight());
	}

	@Test
	public void failedFetchSaysSoAndRefreshStillWorks() throws Exception {
		// The server is stopped before the activity is built, so the first fetch fails. The
		// finally block restarts it, so the refresh at the end can succeed.
		LocalServer.stop();
		final Flickr3907 activity = Robolectric.buildActivity(Flickr3907.class).setup().get();
		try {
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(activity.getString(R.string.feed_load_failed), ShadowToast.getTextOfLatestToast());
			// A failed fetch leaves the grid without an adapter; it does not install an empty one.
			assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
		} finally {
			LocalServer.start();
		}
		activity.onCreateOptionsMenu(new RoboMenu(activity));
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// The refresh click alone must load all 6 items, so the failure left nothing behind that
		// blocks a new fetch.
		assertEquals(6, loadedGrid(activity).getAdapter().getCount());
	}

	@Test
	public void tapOpensViewerAtItemWithWallpaperSaveAndText() throws Exception {
		final Flickr3907 activity = Robolectric.buildActivity(Flickr3907.class).setup().get();
		final GridView grid = loadedGrid(activity);
		// Position 2 is the third item, so the intent must point at photo3.
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("index_position", -1));
		assertEquals(FEED + "photo3.jpg", intent.getStringArrayExtra("photo_urls")[2]);
		// Both flags must be true, so the viewer offers the wallpaper and save menu items.
		assertTrue(intent.getBooleanExtra("PHOTO_WALLPAPER", false) && intent.getBooleanExtra("PHOTO_DOWNLOAD", false));

		// The viewer is built from the intent the tap produced, so it opens at the tapped index
		// with the same URL array.
		final RSSPhotoContentActivity viewer = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		final TextView caption = (TextView) viewer.findViewById(R.id.caption);
		assertEquals(2, pager.getCurrentItem());
		// Runs of whitespace are collapsed to single spaces and trimmed before comparing, so only
		// the words and their order count.
		assertEquals("Photo 3 A blue square.", caption.getText().toString().replaceAll("\\s+", " ").trim());
		// Turning the pager must update the caption to the new item.
		pager.setCurrentItem(3);
		assertEquals("Photo 4 A yellow square.", caption.getText().toString().replaceAll("\\s+", " ").trim());

		viewer.onCreateOptionsMenu(new RoboMenu(viewer));
		shadowOf(viewer).clickMenuItem(R.id.photo_wallpaper);
		// The test waits for the success toast, then checks that the shadow WallpaperManager holds
		// a system-flag bitmap.
		waitFor(() -> viewer.getString(R.string.wallpaper_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		shadowOf(viewer).clickMenuItem(R.id.photo_download);
		// Saving acts on the page now shown, index 3, so the file is photo4.jpg in a folder named
		// after app_name under the public Pictures directory.
		final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				viewer.getString(R.string.app_name) + "/photo4.jpg");
		waitFor(() -> viewer.getString(R.string.feed_photo_saved, saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved.length() > 0);
		// The saved path must also be passed to the media scanner, not only written to disk.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
	}

	@Test
	public void longPressSharesTitleAndLinkThroughChooser() throws Exception {
		final Flickr3907 activity = Robolectric.buildActivity(Flickr3907.class).setup().get();
		final GridView grid = loadedGrid(activity);
		// A long press on position 1 must consume the event (return true) and share the second
		// item.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1));
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the title, one space, then the link.
		assertEquals("Photo 2 " + FEED + "photo2", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void parserPrefersContentThenThumbnailThenEnclosureThenImgAndSkipsItemWithoutPhoto() throws Exception {
		// Expected picks per item: a has content, thumbnail and enclosure, so c1 wins. b gets t2
		// even though its enclosure comes first in the XML. c gets e3 over its description images.
		// d falls back to the first img in the escaped description, i3, matched despite upper-case
		// tag and attribute and single quotes. The photo-less item is dropped. media:title must
		// not override the plain title.
		final Cursor items = RSSActivityBase.parseFeed(stream("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>C</title>"
				+ "<item><title>a</title><media:title>m</media:title><media:thumbnail url=\"t1\"/><media:content url=\"c1\"/><enclosure url=\"e1\"/></item>"
				+ "<item><title>b</title><enclosure url=\"e2\"/><media:thumbnail url=\"t2\"/></item>"
				+ "<item><title>c</title><description>&lt;p&gt;&lt;IMG alt='x' SRC='i3'&gt;&lt;img src=\"i4\"&gt;</description><enclosure url=\"e3\"/></item>"
				+ "<item><title>d</title><description>&lt;p&gt;&lt;IMG alt='x' SRC='i3'&gt;&lt;img src=\"i4\"&gt;</description></item>"
				+ "<item><title>no photo</title><description>text only</description></item></channel></rss>"));
		final StringBuilder photos = new StringBuilder();
		while (items.moveToNext()) {
			photos.append(items.getString(items.getColumnIndex("title"))).append('=').append(items.getString(items.getColumnIndex("photo"))).append(' ');
		}
		// The loop appends a space after each row, hence the trailing space.
		assertEquals("a=c1 b=t2 c=e3 d=i3 ", photos.toString());

		// Badly nested XML must raise XmlPullParserException, not yield a partial or empty cursor.
		assertThrows(XmlPullParserException.class, () -> RSSActivityBase.parseFeed(stream("<rss><channel><item><title>x</item></rss>")));
	}

	private static ByteArrayInputStream stream(final String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
