/*
 * Robolectric tests for the Twitter timeline screen, run against a local server whose
 * TwitterHandler is reset before each test. Tests can post tweets to it or set its budget. loaded
 * builds the activity and waits until the adapter holds the expected count and the pull header is
 * back at its pull hint. drag, row and idle let tests act through the pull-to-refresh list as a
 * user would. The tests cover the first page, pulls at the top and bottom, tap and context-menu
 * routing, rate-limit and other errors, a load cut off by pause, and merging of a newer batch.
 */
package com.mivorio.dev180329.app306957;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import remote.LocalServer;
import remote.TwitterHandler;
import twitter4j.Paging;

@RunWith(RobolectricTestRunner.class)
public class TweetsTest {
	@Before
	public void startServer() throws Exception {
		LocalServer.start();
		TwitterHandler.reset();
	}

	/** Idles the main looper until done holds, for at most 10 s. */
	private static void waitFor(final BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// idle() runs only the tasks already due, without moving the looper clock. The real
			// sleep gives server and worker threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static TweetListAdapter adapter(final Twitter16340 activity) {
		return (TweetListAdapter) activity.getListAdapter();
	}

	private static PullToRefreshListView pullList(final Twitter16340 activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
	}

	/** True once the pull header shows the pull hint again, i.e. no load is shown running. */
	private static boolean idle(final Twitter16340 activity) {
		// Any header text other than the pull_to_refresh string, such as a loading label, counts
		// as a load still shown running.
		return activity.getString(R.string.pull_to_refresh).equals(
				((TextView) pullList(activity).findViewById(R.id.pull_text)).getText().toString());
	}

	private static Twitter16340 loaded(final int count) throws InterruptedException {
		final Twitter16340 activity = Robolectric.setupActivity(Twitter16340.class);
		// Both conditions are needed: the rows can arrive before the header resets, and the header
		// can reset before the rows arrive.
		waitFor(() -> adapter(activity).getCount() == count && idle(activity));
		return activity;
	}

	/** Drags a finger across the pull list from y0 to y1 and lifts it. */
	private static void drag(final Twitter16340 activity, final float y0, final float y1) {
		final long t = SystemClock.uptimeMillis();
		final View view = pullList(activity);
		// All three events share down time t and x = 50. With y0 < y1 the finger moves down, a
		// pull from the top; with y0 > y1 it moves up, a pull at the bottom.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** The row showing the adapter's tweet at index (list positions count the pull header). */
	private static View row(final ListView list, final int index) {
		// The header takes list position 0, so adapter index i sits at position i+1. Subtracting
		// the first visible position gives the child index; index 0 with nothing scrolled gives
		// child 1.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	private static void assertNewestFirst(final TweetListAdapter adapter) {
		for (int i = 1; i < adapter.getCount(); i++) {
			// The comparison is strict, so a repeated id fails the check just as an out-of-order
			// one does.
			assertTrue(adapter.getItem(i - 1).getId() > adapter.getItem(i).getId());
		}
	}

	@Test
	public void timelineShowsNewestPageWithNameScreenNameTextTimeAndAvatar() throws Exception {
		final Twitter16340 activity = loaded(20);
		// The newest tweet of the first page the server returns has id 100400.
		assertEquals(100400, adapter(activity).getItem(0).getId());
		assertNewestFirst(adapter(activity));
		final View row = row(activity.getListView(), 0);
		assertEquals("Sample User", ((TextView) row.findViewById(R.id.tweet_name)).getText().toString());
		assertEquals("@sample_user", ((TextView) row.findViewById(R.id.tweet_screen_name)).getText().toString());
		assertEquals(adapter(activity).getItem(0).getText(), ((TextView) row.findViewById(R.id.tweet_text)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tweet_time)).getText().length() > 0);
		final ImageView avatar = (ImageView) row.findViewById(R.id.tweet_avatar);
		// Avatars load asynchronously, so this waits for the drawable instead of asserting at
		// once.
		waitFor(() -> avatar.getDrawable() != null);
	}

	@Test
	public void pullFromTopAndRefreshInsertOnlyNewerTweetsOnTop() throws Exception {
		final Twitter16340 activity = loaded(20);
		// The new post is newer than anything on screen; dragging from y 100 to 300 pulls the
		// header down.
		final long id = TwitterHandler.post("sample_user", "Sample User", "Fresh news");
		drag(activity, 100, 300);
		// The header must leave the pull hint straight after the drag, before any answer arrives.
		assertTrue(!idle(activity));
		// 21 is the 20 shown plus the one new post, which must land at index 0.
		waitFor(() -> adapter(activity).getCount() == 21 && idle(activity));
		assertEquals(id, adapter(activity).getItem(0).getId());
		assertEquals("Fresh news", adapter(activity).getItem(0).getText());

		// A menu refresh with no newer posts must leave the count at 21, so nothing is added
		// twice.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> idle(activity));
		assertEquals(21, adapter(activity).getCount());
		assertNewestFirst(adapter(activity));
	}

	@Test
	public void pullFromBottomAppendsOlderPagesUntilEmpty() throws Exception {
		final Twitter16340 activity = loaded(20);
		final ListView list = activity.getListView();
		// Selecting the last row and idling lays the list out at its bottom, so the upward drag
		// below pulls for older tweets.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(activity, 300, 50);
		// The count grows from 20 to 32 with older tweets appended below, and newest-first order
		// must still hold.
		waitFor(() -> adapter(activity).getCount() == 32 && idle(activity));
		assertNewestFirst(adapter(activity));

		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A second pull at the bottom shows loading and then ends with the count unchanged at 32,
		// because nothing older is returned.
		drag(activity, 300, 50);
		assertTrue(!idle(activity));
		waitFor(() -> idle(activity));
		assertEquals(32, adapter(activity).getCount());
	}

	/**
	 * Registers a dummy activity for the exact intent, so the shadow package manager resolves it.
	 */
	private static void addHandler(final Intent intent) {
		final ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "viewer.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void tapOpensTwitterAppElseBrowserElseToastAndContextMenuSharesAndFollows() throws Exception {
		final Twitter16340 activity = loaded(20);
		// With checks on, starting an intent that nothing resolves throws
		// ActivityNotFoundException. Since no handler is registered yet, the first tap must end in
		// the error toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		final ListView list = activity.getListView();
		final Tweet tweet = adapter(activity).getItem(0);
		final String web = "https://mobile.twitter.com/sample_user/status/" + tweet.getId();

		// Position 1 is the first tweet because the header is position 0.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(activity.getString(R.string.error_loading_twitter_url), ShadowToast.getTextOfLatestToast());

		// Once a handler exists for the web status URL, the tap opens that URL.
		addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		// The app intent needs the BROWSABLE category and package set to match exactly. Once it
		// resolves, it must be chosen over the web URL.
		final Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://tweet?status_id=" + tweet.getId()));
		app.addCategory(Intent.CATEGORY_BROWSABLE);
		app.setPackage("com.twitter.android");
		addHandler(app);
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(app.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// Checks are turned off so the share chooser and follow intents start whether or not
		// anything resolves them.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		list.showContextMenuForChild(row(list, 0));
		// Context item 0 shares the tweet; the text format is tweet text, " -- ", the name, then
		// the handle in parentheses.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(tweet.getText() + " -- Sample User (@sample_user)",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		list.showContextMenuForChild(row(list, 0));
		final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.twitter_menu_follow_username, "@sample_user"),
				menu.getListView().getAdapter().getItem(1).toString());
		// Context item 1 follows the user; the opened URI uses the screen name without the @.
		shadowOf(menu).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("twitter://user?screen_name=sample_user", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void pastTheBudgetTheMinutesMessageShowsTheRetryTimeIsSavedAndLoadingEnds() throws Exception {
		// A budget of 0 makes the server's first answer a rate-limit error.
		TwitterHandler.setBudget(0);
		final Twitter16340 activity = Robolectric.setupActivity(Twitter16340.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && idle(activity));
		// The message must report 14 minutes, and the saved retry time must lie more than 14
		// minutes ahead.
		assertEquals(activity.getString(R.string.twitter_rate_limit_exceeded_minutes, 14L), ShadowToast.getTextOfLatestToast());
		final long retry = Long.parseLong(activity.getRetryTime());
		assertTrue(retry > System.currentTimeMillis() + 14 * 60000);

		// until the saved time has passed no request is made, though the server would answer now
		TwitterHandler.reset();
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && idle(activity));
		assertEquals(0, adapter(activity).getCount());

		// a reset time already past still reads as one minute
		activity.showRateLimitMessage(new Date(System.currentTimeMillis() - 1000));
		assertEquals(activity.getString(R.string.twitter_rate_limit_exceeded_minutes, 1L), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anyOtherErrorShowsAToastAndEndsLoading() throws Exception {
		// The server is stopped before setup so the first load fails; the finally block restarts
		// it for the refresh below.
		LocalServer.stop();
		final Twitter16340 activity;
		try {
			activity = Robolectric.setupActivity(Twitter16340.class);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null && idle(activity));
		}
		finally {
			LocalServer.start();
		}
		assertEquals(0, adapter(activity).getCount());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// After the restart, one refresh must load the full page of 20, so the error did not leave
		// loading stuck.
		waitFor(() -> adapter(activity).getCount() == 20 && idle(activity));
	}

	@Test
	public void loadCancelledByPauseLeavesTheListAbleToLoadAgain() throws Exception {
		final ActivityController<Twitter16340> controller;
		// holding the handler's lock keeps the first timeline answer back until after the pause
		synchronized (TwitterHandler.class) {
			controller = Robolectric.buildActivity(Twitter16340.class).setup().pause();
		}
		// The test resumes after the pause, then refreshes; 20 rows and an idle header show that
		// the cancelled load left nothing blocking.
		final Twitter16340 activity = controller.resume().get();
		shadowOf(activity).clickMenuItem(R.id.refresh);
		waitFor(() -> adapter(activity).getCount() == 20 && idle(activity));
	}

	@Test
	public void newerBatchSkipsTheSinceIdTweetAndInvalidTweets() throws Exception {
		final Twitter16340 activity = loaded(20);
		final Tweet top = adapter(activity).getItem(0);
		// fresh is 5 ids newer than top. The id-0 tweet with empty names is invalid. top equals
		// the since id.
		final Tweet fresh = new Tweet(top.getId() + 5, "Sample User", "sample_user", "Fresh", new Date(), null);
		final Paging paging = new Paging();
		paging.setSinceId(top.getId());
		// The method is called directly with a batch as a since-id load could return it, including
		// the duplicate and the invalid tweet.
		activity.onTweetsLoaded(Arrays.asList(fresh, new Tweet(0, "", "", "Broken", new Date(), null), top),
				null, true, paging);
		// Only fresh is added: 20 becomes 21, with fresh above top; the invalid tweet and the
		// since-id tweet are dropped.
		assertEquals(21, adapter(activity).getCount());
		assertEquals(fresh, adapter(activity).getItem(0));
		assertEquals(top, adapter(activity).getItem(1));
	}
}
