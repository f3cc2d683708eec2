/*
 * Tests the two gallery activities under Robolectric against the photos and thumbnails in their
 * asset folders: the thumbnail grid, the viewer a tap opens, sharing through the file provider,
 * copying a photo for wallpaper, and cases a recycled cell or an empty entry could break. Each
 * test builds its activity with setup and idles the main looper. Images load off the main thread,
 * so checks poll with await, then compare pixel (1, 1) of the shown bitmap with the decoded asset.
 * Menu actions are reached by long-pressing a grid cell and clicking the dialog item by index.
 */
package com.mivorio.dev180329.app306957;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The galleries: grid, viewer, share and wallpaper, then their fault-prone branches. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static final String DIR37 = "Gallery30437/gallery_306957_180329_30437/";
	private static final String DIR43 = "Gallery30443/gallery_306957_180329_30443/";
	private static final String PROVIDER = "content://com.mivorio.dev180329.app306957.provider.FileAssetProvider/";
	/**
	 * Indexes of the items in a cell's context menu, as clickOnItem takes them.
	 */
	private static final int WALLPAPER = 0, SHARE = 1;

	@Before
	public void mediaStoreWithoutScopedStorage() {
		// Robolectric's fake MediaStore refuses _data as Android 10 does; the app inserts it as before.
		ShadowContentResolver.registerProviderInternal("media", null);
	}

	@Test
	public void gridShowsOneDecodedThumbnailPerIndexEntry() throws Exception {
		checkGrid(open(Gallery30437.class), DIR37, 3);
		checkGrid(open(Gallery30443.class), DIR43, 4);
	}

	private static void checkGrid(final Activity gallery, final String dir, final int count) throws Exception {
		final GridView grid = gallery.findViewById(R.id.gridview);
		// 320 px wide: cells of 106 px give 3.02 columns, rounded up.
		assertEquals(4, grid.getNumColumns());
		// One grid child per index entry: three in the first gallery, four in the second.
		assertEquals(count, grid.getChildCount());
		for (int i = 0; i < count; i++) {
			final ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
			await(() -> thumbnail.getDrawable() != null);
			// Asset names count from 1, so child 0 must show thumb_1.jpg.
			assertEquals(colour(gallery, dir + "thumb_" + (i + 1) + ".jpg"), shown(thumbnail));
		}
	}

	@Test
	public void tapOpensViewerAtThatPhotoWhichZoomsPansAndSwipes() throws Exception {
		final Activity gallery = open(Gallery30437.class);
		final GridView grid = gallery.findViewById(R.id.gridview);
		// Position 1 is the second cell, so the viewer must open at item 1 and show photo_2.jpg.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		final Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery30437_Content.class.getName(), intent.getComponent().getClassName());

		final Activity viewer = Robolectric.buildActivity(Gallery30437_Content.class, intent).setup().get();
		final VolleyImageViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Pages are tagged with their asset path, which lets the test find the page for item 1.
		final ImageViewTouch page = pager.findViewWithTag(DIR37 + "photo_2.jpg");
		await(() -> page.getDrawable() != null);
		assertEquals(colour(viewer, DIR37 + "photo_2.jpg"), shown(page));

		// Fitted, the photo cannot pan; pinched, it pans both ways and keeps the drag from the pager.
		assertFalse(page.canScrollHorizontally(1));
		final long t = android.os.SystemClock.uptimeMillis();
		// Two fingers at y 150 start 180 px apart (70 and 250) and spread to 220 and then 300 px,
		// a pinch that zooms in.
		page.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 70));
		// The pointer index 1 is shifted into the action, so this reports the second finger going
		// down.
		page.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 250));
		page.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50, 270));
		page.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 10, 310));
		assertTrue(page.canScrollHorizontally(1) && page.canScrollHorizontally(-1));
		// The pager is asked whether the page can take a 20 px drag to the left at point (160,
		// 150); the zoomed page must claim it.
		assertTrue(pager.canScroll(page, true, -20, 160, 150));

		pager.beginFakeDrag();
		// A 200 px drag to the left, past half a page, settles on the next item once the looper
		// runs.
		pager.fakeDragBy(-200);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void shareOffersProviderUriThatServesThePhoto() throws Exception {
		final Activity gallery = open(Gallery30437.class);
		longPress(gallery, 1, SHARE);
		final Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI is the provider authority followed by the photo's asset path.
		assertEquals(Uri.parse(PROVIDER + DIR37 + "photo_2.jpg"), uri);

		final byte[] photo = read(gallery.getAssets().open(DIR37 + "photo_2.jpg"));
		final ContentResolver resolver = gallery.getContentResolver();
		try (Cursor row = resolver.query(uri, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("photo_2.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		}
		try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r")) {
			assertArrayEquals(photo, read(file.createInputStream()));
		}
		final Uri missing = Uri.parse(PROVIDER + DIR37 + "missing.jpg");
		try {
			resolver.openAssetFileDescriptor(missing, "r");
			fail();
		} catch (FileNotFoundException e) {
			// A missing asset raises FileNotFoundException whose message is the
			// unable_to_open_file string filled in with the URI.
			assertEquals(gallery.getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
	}

	@Test
	public void wallpaperCopiesPhotoAddsMediaRowAndOffersSetAs() throws Exception {
		final Activity gallery = open(Gallery30443.class);
		final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Austin Mahone Fan");
		final byte[] photo = read(gallery.getAssets().open(DIR43 + "photo_2.jpg"));
		// The second press must not overwrite the first copy; it is expected under the next name,
		// with 1 added.
		for (final String name : new String[] {"wallpaper.jpg", "wallpaper1.jpg"}) {
			longPress(gallery, 1, WALLPAPER);
			final File copy = new File(dir, name);
			assertArrayEquals(photo, read(new FileInputStream(copy)));
			final List<ShadowContentResolver.InsertStatement> rows = shadowOf(gallery.getContentResolver()).getInsertStatements();
			// The latest media-store insert must carry the copy's path in its _data column.
			assertEquals(copy.getAbsolutePath(), rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));

			final Intent chooser = shadowOf(gallery).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			assertEquals("image/*", attach.getType());
			// The set-as intent points at the inserted row, whose number the test expects to equal
			// the count of inserts so far.
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + rows.size(), attach.getData().toString());
		}
		// Only a wallpaper set directly (no set-as app) is confirmed by a toast.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void recycledCellDoesNotGetAnEarlierImage() throws Exception {
		final Activity gallery = open(Gallery30443.class);
		final ImageView thumbnail = new ImageView(gallery);
		final ImageLoadTask earlier = new ImageLoadTask(thumbnail, DIR43 + "thumb_1.jpg");
		// The cell now shows thumbnail 2 when the earlier load ends.
		thumbnail.setTag(DIR43 + "thumb_2.jpg");
		earlier.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// The finished load must leave the cell empty, since its path no longer matches the tag.
		assertNull(thumbnail.getDrawable());
	}

	@Test
	public void emptyPhotoEntryGivesNoShareOrWallpaper() {
		final Activity gallery = open(Gallery30443.class);
		// The fourth entry of the second gallery has no photo, so neither menu item may start an
		// activity.
		longPress(gallery, 3, SHARE);
		longPress(gallery, 3, WALLPAPER);
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	private static Activity open(final Class<? extends Activity> type) {
		// setup runs create, start and resume; idling then runs the work they posted.
		final Activity activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// Long-presses the grid cell and picks the context menu item.
	private static void longPress(final Activity gallery, final int position, final int item) {
		final GridView grid = gallery.findViewById(R.id.gridview);
		grid.showContextMenuForChild(grid.getChildAt(position));
		// The context menu shows as an AlertDialog, the latest one opened.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(final BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times 50 ms apart, about 10 s, idling the main looper each time so
		// results posted from background loads get delivered.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static int colour(final Activity activity, final String asset) throws IOException {
		return BitmapFactory.decodeStream(activity.getAssets().open(asset)).getPixel(1, 1);
	}

	private static int shown(final ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}

	private static MotionEvent touch(final long time, final int action, final float... xs) {
		final MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 150;
		}
		// Every pointer gets id i and a finger tool type; down and event times are equal, as a
		// single gesture step needs.
		return MotionEvent.obtain(time, time, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static byte[] read(final InputStream in) throws IOException {
		try (InputStream stream = in) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			// The stream is read to its end and closed by the try block even when a read fails.
			for (int n; (n = stream.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
