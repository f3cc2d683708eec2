/*
 * Shows a timeline of tweets for a configured screen name in a pull-to-refresh list, loads pages
 * in background TwitterTask runs, and opens, shares or follows items from taps and a context menu.
 * A pull from the top or the refresh action calls refreshNewer, and a pull from the bottom calls
 * loadOlder. Both go through loadTweets with a Paging built from the first or last adapter item,
 * and results come back through the onTweetsLoaded or showRateLimitMessage callbacks. The loading
 * flag, loadTask and the progress views are shared state: a load sets them, and onTweetsLoaded,
 * showRateLimitMessage and onPause clear them through resetLoading and then loading = false. The
 * scroll position is written to the activity's preferences in onPause and read back in onCreate,
 * while the list's own view state travels in the instance-state bundle and is applied in onResume.
 */
package com.mivorio.dev180329.app306957;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

public class Twitter16340 extends SherlockListActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, TwitterTask.TweetLoadListener {
    /**
     * twitter screen name
     */
    private static String screenName = "";
    /**
     * twitter list name
     */
    private static String listName = "";
    /**
     * twitter search string
     */
    private static String searchString = "";
    /**
     * List view state from onSaveInstanceState or onRestoreInstanceState, held until onResume
     * applies it and sets it back to null.
     */
    private Parcelable listState;
    /**
     * -1 means the style has not been read yet; onCreate fills it from OptionsMenuHelper and
     * onStart reuses it to refresh the action bar.
     */
    int navigationMode = -1;
    /**
     * Set in onCreateOptionsMenu and null until then, so showProgress and resetLoading leave the
     * action bar alone before the menu exists.
     */
    private MenuItem refreshMenuItem;
    PullToRefreshListView pullRefreshList;
    private int counter = 0;
    private final int offset = 0;
    /**
     * Handed to each TwitterTask; onTweetsLoaded adds profile image URLs only for keys not already
     * present, so the first URL seen for a key is kept.
     */
    private final ConcurrentHashMap<String, String> profileImageCache = new ConcurrentHashMap<String, String>(20);
    private String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    private String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    private String accessToken = "";
    private String accessTokenSecret = "";
    private View footerView = null;
    private Toast toast = null;
    private boolean endReached = false;
    private boolean initialLoadDone = false;
    /**
     * Prevents overlapping loads: refreshNewer and loadOlder start a task only while this is
     * false.
     */
    private boolean loading = false;
    /**
     * The running task, kept so resetLoading can cancel it; onTweetsLoaded clears it first so that
     * a finished task is not cancelled.
     */
    private TwitterTask loadTask = null;
    /**
     * Saved first visible position and pixel offset of the top row, read in onCreate and applied
     * once, after the first page of older tweets arrives.
     */
    private int restoredIndex = 0;
    private int restoredTop = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter_list);

        AnalyticsHelper.startSession(this);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        if (pullRefreshList != null) {
            final ListView list = pullRefreshList.getRefreshableView();
            list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
            list.setDividerHeight(2);
        }

        // The style is read only once per instance; -1 marks it as unset.
        if (navigationMode == -1) {
            navigationMode = OptionsMenuHelper.getActionBarStyle(this);
        }

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            OptionsMenuHelper.configureActionBar(actionbar, false);
            OptionsMenuHelper.applyActionBarStyle(actionbar, navigationMode);
        }

        // These are static fields, so every creation overwrites whatever values an earlier
        // instance left in them.
        final Resources res = getApplicationContext().getResources();
        if (res != null) {
            screenName = res.getString(R.string.Twitter16340_screen_name);
            listName = res.getString(R.string.Twitter16340_list_name);
            searchString = res.getString(R.string.Twitter16340_search_string);
        }

        // The adapter starts empty; later changes come through insert and add in onTweetsLoaded.
        setListAdapter(new TweetListAdapter(this,
                new ArrayList<Tweet>(), getListView()));

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        if (pullRefreshList != null) {
            pullRefreshList.setOnScrollListener(this);
            registerForContextMenu(pullRefreshList);
            pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // hasPullFromTop() tells which end of the list was pulled: one branch refreshes newer
                    // tweets, the other loads older ones.
                    if (pullRefreshList.hasPullFromTop()) {
                        refreshNewer();
                    } else {
                        loadOlder();
                    }
                }
            });
        }
        // Shows the pull indicator and starts the first load; with an empty adapter getOlderPaging
        // returns null, so that first task gets no max id bound.
        if (pullRefreshList != null) {
            pullRefreshList.setRefreshing();
        }
        loadOlder();

        // The scroll position saved in onPause is read here; onTweetsLoaded applies it again once
        // the first page has arrived.
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            restoredIndex = prefs.getInt("listIndex", 0);
            restoredTop = prefs.getInt("listTop", 0);
            pullRefreshList.getRefreshableView().setSelectionFromTop(restoredIndex, restoredTop);
        }

        LifecycleHelper.attach(this, (LinearLayout) findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);

        StartupHelper.init(this);
    }

    private static String buildTweetUrl(final Tweet tweet, final int type, final boolean useApp) {
        String retUrl = null;
        if (tweet != null) {
            switch (type) {
                case 1:
                    retUrl = "";
                    if (tweet.isValid()) {
                        if (useApp) {
                            final String screenName = tweet.getScreenName();
                            retUrl = "twitter://user?screen_name=" + screenName;
                        } else {
                            final String screenName = tweet.getScreenName();
                            retUrl = "https://mobile.twitter.com/" + screenName;
                        }
                    }
                    break;
                default:
                    retUrl = "";
                    if (tweet.isValid()) {
                        final String screenName = tweet.getScreenName();
                        final long tweetId = tweet.getId();
                        if (useApp) {
                            retUrl = "twitter://tweet?status_id=" + tweetId;
                        } else {
                            retUrl = "https://mobile.twitter.com/" + screenName + "/status/" + tweetId;
                        }
                    }
                    break;
            }
        }
        return retUrl;
    }

    /**
     * Opens the tweet (type 0) or its author's profile (type 1) at an adapter index. It first
     * sends the app-scheme link to the Twitter app. If no activity handles it, the web link goes
     * to FeatureFlags.openUrl, which is tried a second time after another
     * ActivityNotFoundException, and a toast is shown if that attempt fails too. An index past the
     * end is caught and does nothing.
     */
    private void openItem(final int index, final int type) {
        if (index >= 0) {
            final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
            if (adapter.getCount() != 0 && adapter != null) {
                Tweet tweet = null;
                try {
                    tweet = adapter.getItem(index);
                }
                catch (final IndexOutOfBoundsException ex) {
                    tweet = null;
                }
                if (tweet != null) {
                    final String url = buildTweetUrl(tweet, type, true);
                    if (url != null && !url.equals("")) {
                        //setup an intent to view the url in the twitter app
                        try {
                            //start twitter app
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Limiting the intent to the Twitter package makes startActivity throw
                            // ActivityNotFoundException when that app is absent, which triggers
                            // the web fallback below.
                            intent.setPackage("com.twitter.android");
                            startActivity(intent);
                            AnalyticsHelper.trackEventAll("Twitter", "Item Clicked", "Twitter Client");
                        }
                        //twitter app could not be launched, try launching another view
                        catch (final ActivityNotFoundException e) {
                            final String altUrl = buildTweetUrl(tweet, type, false);
                            try {
                                FeatureFlags.openUrl(this, altUrl);
                            }
                            catch (final ActivityNotFoundException ex) {
                                //browser window could not be launched try sending to external browser
                                try {
                                    FeatureFlags.openUrl(this, altUrl);
                                    AnalyticsHelper.trackEventAll("Twitter", "Item Clicked", "Browser");
                                }
                                catch (final ActivityNotFoundException e1) {
                                    //browser could not be launched show error message
                                    Toast.makeText(this, R.string.error_loading_twitter_url, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // List positions are one ahead of adapter indexes: position 3 opens adapter item 2, and
        // positions 0 and 1 both open item 0.
        final int index = previousIndex(position);
        openItem(index, 0);
        super.onListItemClick(l, v, position, id);
    }

    private static int previousIndex(final int position) {
        //shift position back by one, clamped at zero
        int index = position - 1;
        // For example, position 0 gives -1, which is raised to 0, so the result is never negative
        // and the callers' index >= 0 checks always pass.
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            //shift position to adapter index
            index = previousIndex(index);
            if (index >= 0) {
                final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
                if (adapter != null) {
                    final Tweet tweet = adapter.getItem(index);
                    if (tweet != null) {
                        String title = tweet.getName();
                        final String name = tweet.getScreenName();
                        if (title == null || title.equals("")) {
                            title = name;
                        }

                        if (title == null || title.equals("")) {
                            title = "Twitter";
                        }

                        //by username
                        if (name != null && !name.equals("")) {
                            menu.setHeaderTitle(title);
                            menu.add(0, R.id.share, 0, R.string.twitter_menu_share);
                            menu.add(0, R.id.follow_user, 0, getString(R.string.twitter_menu_follow_username, "@" + name));
                        }
                        //by item
                        else {
                            menu.setHeaderTitle(title);
                            menu.add(0, R.id.share, 0, R.string.twitter_menu_share);
                            menu.add(0, R.id.follow_user, 0, R.string.twitter_menu_follow_user);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the chosen entry back to its tweet. Follow opens the author's profile through openItem
     * with type 1, and share starts the chooser from createShareIntent. Both report the selection
     * as handled even when nothing could be launched.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean returned = false;
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = menuInfo.position;
        //shift position to adapter index
        index = previousIndex(index);
        switch (item.getItemId()) {
            case R.id.follow_user:
                openItem(index, 1);
                returned = true;
                break;
            case R.id.share:
                if (index >= 0) {
                    final Intent shareIntent = createShareIntent(index);
                    if (shareIntent != null) {
                        try {
                            startActivity(shareIntent);
                        }
                        catch (final ActivityNotFoundException ex) {
                            //no app installed to handle sharing
                        }
                    }
                    returned = true;
                }
                else {
                    returned = super.onContextItemSelected(item);
                }
                break;
            default:
                returned = super.onContextItemSelected(item);
                break;
        }
        return returned;
    }

    /**
     * Dialog id 0 is built here and refreshed in onPrepareDialog, both through DialogHelper; other
     * ids go to the framework default.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogHelper.prepareDialog(dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.twitter_list_options_menu, menu);
        OptionsMenuHelper.addMenuItems(inflater, menu);
        // onCreate starts a load before the menu exists, when showProgress has no item to change,
        // so the spinner is applied here if that load is still running.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returned = false;
        switch (item.getItemId()) {
            // Refresh acts like a pull from the top: the indicator comes first, then refreshNewer,
            // which does nothing while another load is running.
            case R.id.refresh:
                if (pullRefreshList != null) {
                    pullRefreshList.setRefreshing();
                }
                refreshNewer();
                returned = true;
                break;
            default:
                // Other items go to OptionsMenuHelper first; only the items it does not handle
                // reach the superclass.
                if (!OptionsMenuHelper.handleMenuItem(this, item)) {
                    returned = super.onOptionsItemSelected(item);
                }
                else {
                    returned = true;
                }
                break;
        }
        return returned;
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        final ActionBar actionbar = getSupportActionBar();
        OptionsMenuHelper.refreshActionBar(actionbar, navigationMode);

        AnalyticsHelper.trackActivity(this, "Twitter");
    }

    @Override
    protected void onStop() {
        super.onStop();

        LifecycleHelper.onStop();

        AnalyticsHelper.endActivity(this);
    }

    private Intent createShareIntent(final int index) {
        Intent shareIntent = null;
        if (index < 0) {
            shareIntent = null;
        }
        else if (((TweetListAdapter) getListAdapter()).getCount() == 0) {
            shareIntent = null;
        }
        else {
            final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
            if (adapter != null) {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                Tweet tweet = null;
                try {
                    tweet = adapter.getItem(index);
                }
                catch (final IndexOutOfBoundsException ex) {
                    tweet = null;
                }
                if (tweet != null) {
                    String text = "";
                    if (tweet.isValid()) {
                        text = tweet.getText() + " -- " + tweet.getName() + " (@"
                                + tweet.getScreenName() + ")";
                    }
                    if (text != null && !text.equals("")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                    }
                }
            }
        }
        return shareIntent;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list's own view state in the bundle; onRestoreInstanceState reads it back and
        // onResume applies it.
        listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
        // The state is applied once and then dropped, so later resumes keep the current position.
        if (listState != null) {
            pullRefreshList.getRefreshableView().onRestoreInstanceState(listState);
            listState = null;
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        LifecycleHelper.pause();
        LifecycleHelper.onPause(this);
        super.onPause();

        // The top row's pixel offset keeps a partial scroll. For example, a row pushed 40px above
        // the top gives top -40, and with no child views the offset is 0.
        final int index = pullRefreshList.getRefreshableView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();

        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                editor.commit();
            }
        }
        //cleanup list
        resetLoading();
        // resetLoading cancels the running task but does not touch the flag, so the flag is
        // cleared here to allow a new load after the activity returns.
        loading = false;
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
    }

    /**
     * Replaces the refresh action with an indeterminate progress view; resetLoading puts the plain
     * action back.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    /**
     * Undoes what a load set up: the progress view, the pull indicator, the footer view and the
     * running task. It does not clear loading; each caller sets that afterwards.
     */
    private void resetLoading() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        if (pullRefreshList != null) {
            pullRefreshList.onRefreshComplete();
        }
        if (footerView != null) {
            pullRefreshList.getRefreshableView().removeFooterView(footerView);
            footerView = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
        if (adapter != null) {
            // lastInScreen reaching totalItemCount means the bottom row is on screen, for example
            // first item 10 with 8 visible and 18 in total.
            final int lastInScreen = firstVisibleItem + visibleItemCount;
            if ((lastInScreen >= totalItemCount) && (totalItemCount > 0)) {
                adapter.isEmpty();
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    /**
     * Pages backward from the oldest tweet shown. The max id is the last item's id minus one
     * because that bound is inclusive, so id 1000 gives max id 999 and that tweet is not fetched
     * again. Returns null when the list is empty or the last item is invalid.
     */
    private Paging getOlderPaging() {
        Paging paging = null;
        final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
        if (adapter != null) {
            final int lastIndex = adapter.getCount() - 1;
            if (lastIndex >= 0) {
                try {
                    if (lastIndex < adapter.getCount()) {
                        final Tweet tweet = adapter.getItem(lastIndex);
                        if (tweet != null && tweet.isValid()) {
                            paging = new Paging();
                            paging.setMaxId(tweet.getId() - 1);
                        }
                    }
                }
                catch (final ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return paging;
    }

    /**
     * Always returns a Paging. The since id is set to the first (newest) item's id when that item
     * is valid, and otherwise the Paging carries no bound; onTweetsLoaded drops a returned tweet
     * whose id equals this since id.
     */
    private Paging getNewerPaging() {
        final Paging paging = new Paging();
        final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
        if (adapter != null) {
            try {
                if (adapter.getCount() > 0) {
                    final Tweet tweet = adapter.getItem(0);
                    if (tweet != null && tweet.isValid()) {
                        paging.setSinceId(tweet.getId());
                    }
                }
            }
            catch (final ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        return paging;
    }

    /**
     * Each call builds a new task that holds the shared image cache, this listener, the
     * credentials and the paging. loadNewer is handed to the task, and onTweetsLoaded's loadNewer
     * argument decides between prepending and appending.
     */
    private void loadTweets(final Paging paging, final boolean loadNewer) {
        final TwitterTask task = new TwitterTask(profileImageCache, this, consumerKey, consumerSecret, accessToken, accessTokenSecret, paging, loadNewer);
        loadTask = task;
        task.execute(screenName);
    }

    /**
     * Only one load runs at a time: the flag is set here and cleared by onTweetsLoaded,
     * showRateLimitMessage or onPause, and calls made in between are ignored.
     */
    final void refreshNewer() {
        if (!loading) {
            loading = true;
            showProgress();
            loadTweets(getNewerPaging(), true);
        }
    }

    /**
     * Uses the same guard as refreshNewer, but pages past the last item and appends the results.
     */
    final void loadOlder() {
        if (!loading) {
            loading = true;
            showProgress();
            loadTweets(getOlderPaging(), false);
        }
    }

    /**
     * Stores the retry time in the TWITTER_PREFS file, not in the activity's own preferences that
     * hold the scroll position. A null time leaves the stored value unchanged, and getRetryTime
     * returns an empty string when nothing was saved.
     */
    @Override
    public final void saveRetryTime(final String time) {
        if (time != null) {
            final SharedPreferences prefs = getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("RETRY_TIME", time);
                    editor.commit();
                }
            }
        }
    }

    @Override
    public final String getRetryTime() {
        String retryTime = "";
        final SharedPreferences prefs = getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE);
        if (prefs != null) {
            retryTime = prefs.getString("RETRY_TIME", "");
        }
        return retryTime;
    }

    @Override
    public final void showToast(final String message) {
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Tells the user when the rate limit lifts, then ends the current load the same way a
     * successful load does.
     */
    @Override
    public final void showRateLimitMessage(final Date resetTime) {
        final long resetTimeInMilliseconds = resetTime.getTime();
        String message = "";
        final long currentTimeInMilliseconds = System.currentTimeMillis();
        final long difference = resetTimeInMilliseconds - currentTimeInMilliseconds;
        // A reset time exactly equal to now is shown as a clock time; any other gap is shown in
        // whole minutes, rounded down and raised to at least 1. For example, 150000 ms gives 2,
        // and a reset time 5 seconds in the past gives 0, which is shown as 1.
        if (difference == 0) {
            final SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss aa");
            formatter.setTimeZone(TimeZone.getDefault());
            final String formattedTime = formatter.format(resetTime);
            message = getString(R.string.twitter_rate_limit_exceeded_time, formattedTime);
        }
        else {
            final long minutes = difference / (1000 * 60);
            message = getString(R.string.twitter_rate_limit_exceeded_minutes, minutes <= 0 ? 1 : minutes);
        }
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        if (toast != null) {
            toast.show();
        }
        resetLoading();
        loading = false;
    }

    /**
     * Merges a finished page into the adapter, records new profile image URLs and ends the load.
     */
    @Override
    public final void onTweetsLoaded(final List<Tweet> tweets, final HashMap<String, String> profileImageUrls, final boolean loadNewer, final Paging paging) {
        final TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
        if (adapter != null) {
            if (tweets != null) {
                if (loadNewer) {
                    // Walking the page from its end and inserting each tweet at index 0 keeps the
                    // page's order at the top. For example, page [9, 8, 7] is inserted as 7, then
                    // 8, then 9, giving [9, 8, 7, ...]. A tweet whose id equals the since id is
                    // skipped, and with a null paging nothing is inserted.
                    final ListIterator<Tweet> li = tweets.listIterator(tweets.size());
                    while (li.hasPrevious()) {
                        final Tweet tweet = li.previous();
                        if (tweet != null && tweet.isValid()) {
                            if (paging != null) {
                                if (tweet.getId() != paging.getSinceId()) {
                                    adapter.insert(tweet, 0);
                                }
                            }
                        }
                    }
                }
                else {
                    // Older pages are appended in the order given, without the null and validity
                    // checks used for newer pages.
                    for (final Tweet tweet : tweets) {
                        adapter.add(tweet);
                    }
                    // The saved position is applied once, after the first appended page, and then
                    // zeroed so that later pages do not move the list back.
                    if (restoredIndex > 0 || restoredTop != 0) {
                        pullRefreshList.getRefreshableView().setSelectionFromTop(restoredIndex, restoredTop);
                        restoredIndex = 0;
                        restoredTop = 0;
                    }
                }
            }
        }
        if (profileImageUrls != null) {
            for (final Map.Entry<String, String> entry : profileImageUrls.entrySet()) {
                // Only keys that are not yet cached are added, so an existing URL stays even if
                // this page reports a different one.
                final String profileImageUrl = profileImageCache.get(entry.getKey());
                if (profileImageUrl == null) {
                    profileImageCache.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Cleared before resetLoading so that the finished task is not cancelled.
        loadTask = null;
        resetLoading();
        loading = false;
    }
}
