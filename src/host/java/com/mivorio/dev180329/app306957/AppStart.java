/*
 * Starts the app in its host, Robolectric, as the launcher would: the local server from stubs/ is
 * started, the MAIN/LAUNCHER activity is resolved from the packaged manifest and started, what the
 * screen shows is printed and a PNG of it is saved as target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart (see README).
 */
package com.mivorio.dev180329.app306957;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode has Robolectric render real pixels, so drawing the decor view into the
 * bitmap below produces an actual image of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		remote.LocalServer.start();
		final Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no MAIN/LAUNCHER
		// activity; the getComponent call on the next line then throws and the test fails here.
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException when the launcher class is not an Activity.
		final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible in order; idling the main
		// looper then runs whatever those steps posted.
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Activity: " + activity.getClass().getName());
		if (activity instanceof SherlockActivity) {
			System.out.println("Action bar title: " + ((SherlockActivity) activity).getSupportActionBar().getTitle());
		}
		final View decor = activity.getWindow().getDecorView();
		// Takes the first Spinner found depth-first from the decor view; nothing is printed when
		// there is none or it has no adapter.
		final Spinner navigation = find(decor, Spinner.class);
		if (navigation != null && navigation.getAdapter() != null) {
			System.out.println("Navigation list (selected " + navigation.getSelectedItemPosition() + "):");
			for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
				System.out.println("  " + i + ". " + navigation.getAdapter().getItem(i));
			}
		}
		System.out.println("Screen:");
		// Starts at the content frame, so only the activity's own layout is described.
		describe(activity.findViewById(android.R.id.content), "  ");

		final Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// EXACTLY specs force the decor to 320×470 whatever the window size, matching the bitmap
		// so the drawing fills it edge to edge.
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 320, 470);
		decor.draw(new Canvas(bitmap));
		final File png = new File("target/start-screen.png");
		// Creates target/ when it is absent; the path is relative to the working directory.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/**
	 * Returns the view itself when it matches, otherwise the first match among its children,
	 * searched in index order; returns null when nothing matches.
	 */
	private static <T extends View> T find(final View view, final Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void describe(final View view, final String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = view.getClass().getSimpleName();
		if (view instanceof WebView) {
			line += " showing " + shadowOf((WebView) view).getLastLoadedUrl();
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			line += " with " + ((AdapterView<?>) view).getAdapter().getCount() + " items";
		}
		System.out.println(indent + line);
		// The children of an AdapterView are not walked; its item count, printed above, stands in
		// for them.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
