/*
 * Base activity of the RSS feed sections. It fetches getFeedUrl() off the main thread, parses the
 * RSS 2.0 items (title, link, description, date and a photo URL taken from media:content,
 * media:thumbnail, enclosure or the first img of the description) into a Cursor, and hands that to
 * createFeedAdapter and setFeedAdapter; a failed fetch shows a toast. A tap opens the content
 * activity at the item, a long press shares its title and link. Lifecycle, action bar, menu,
 * dialog and analytics are wired as in the other sections.
 */
package com.mivorio.dev180329.app306957;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RSSActivityBase extends SherlockActivity
{
	private static final String MEDIA = "http://search.yahoo.com/mrss/";
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	private int actionBarStyle = -1;
	/**
	 * The parsed feed: _id, title, link, description, date, photo.
	 */
	private Cursor cursor = null;

	protected abstract ClickAction getClickAction();
	protected abstract boolean shouldLoadOnStart();
	protected abstract boolean shouldShowHeader();
	protected abstract String getFeedUrl();
	protected abstract int getItemLayout();
	protected abstract ListView getRefreshListView();
	protected abstract void setFeedAdapter(FeedAdapter adapter);
	protected abstract FeedAdapter createFeedAdapter(Cursor cursor);
	protected abstract String getFeedTypeName();
	protected abstract void onFeedResumed();
	protected abstract void onFeedPaused();
	protected abstract Class<?> getContentActivityClass();
	protected abstract void addContentExtras(Intent intent);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The subclass has already set its content view.
		super.onCreate(savedInstanceState);
		AnalyticsHelper.startSession(this);

		if (actionBarStyle == -1)
		{
			actionBarStyle = OptionsMenuHelper.getActionBarStyle(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			OptionsMenuHelper.configureActionBar(actionBar, false);
			OptionsMenuHelper.applyActionBarStyle(actionBar, actionBarStyle);
		}

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.attach(this, contentLayout, AdConfig.AdPosition.NONE, false);
		StartupHelper.init(this);

		if (shouldLoadOnStart())
		{
			loadFeed();
		}
	}

	/**
	 * Fetches and parses the feed in the background; the adapter is made on the main thread.
	 */
	protected final void loadFeed()
	{
		new AsyncTask<String, Void, Cursor>()
		{
			@Override
			protected Cursor doInBackground(String... urls)
			{
				try
				{
					InputStream in = new URL(urls[0]).openStream();
					try
					{
						return parseFeed(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (Exception e)
				{
					// server down, HTTP error or bad XML
					return null;
				}
			}

			@Override
			protected void onPostExecute(Cursor result)
			{
				if (result == null)
				{
					Toast.makeText(RSSActivityBase.this, R.string.feed_load_failed, Toast.LENGTH_LONG).show();
					return;
				}
				cursor = result;
				setFeedAdapter(createFeedAdapter(result));
			}
		}.execute(getFeedUrl());
	}

	/**
	 * Reads the items of an RSS 2.0 feed. The photo is the first found of media:content,
	 * media:thumbnail, enclosure and the first img of the description; an item without one is
	 * left out, as the photo grid has nothing to show for it.
	 */
	static MatrixCursor parseFeed(InputStream in) throws XmlPullParserException, IOException
	{
		MatrixCursor items = new MatrixCursor(new String[] {"_id", "title", "link", "description", "date", "photo"});
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		// title, link, description, date, media:content, media:thumbnail, enclosure
		String[] item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			if ((event != XmlPullParser.START_TAG) && (event != XmlPullParser.END_TAG))
			{
				continue;
			}
			// A name carries its namespace URI, so media:title or dc:date never pass for the RSS ones.
			String name = parser.getNamespace() + parser.getName();
			if (event == XmlPullParser.START_TAG && "item".equals(name))
			{
				item = new String[] {"", "", "", "", null, null, null};
			}
			else if (event == XmlPullParser.START_TAG && item != null)
			{
				if ("title".equals(name)) item[0] = parser.nextText();
				else if ("link".equals(name)) item[1] = parser.nextText();
				else if ("description".equals(name)) item[2] = parser.nextText();
				else if ("pubDate".equals(name)) item[3] = parser.nextText();
				else if ((MEDIA + "content").equals(name)) item[4] = parser.getAttributeValue(null, "url");
				else if ((MEDIA + "thumbnail").equals(name)) item[5] = parser.getAttributeValue(null, "url");
				else if ("enclosure".equals(name)) item[6] = parser.getAttributeValue(null, "url");
			}
			else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null)
			{
				String photo = (item[4] != null) ? item[4] : (item[5] != null) ? item[5] : item[6];
				Matcher img = IMG_SRC.matcher(item[2]);
				if (photo == null && img.find())
				{
					photo = img.group(1);
				}
				if (photo != null)
				{
					items.addRow(new Object[] {items.getCount(), item[0], item[1], item[2], item[3], photo});
				}
				item = null;
			}
		}
		return items;
	}

	/**
	 * SHOW_RSS_CONTENT opens the content activity at the item, with every item's photo, title and
	 * text so the viewer can move through the feed.
	 */
	protected final void handleItemClick(int position)
	{
		if ((getClickAction() == ClickAction.SHOW_RSS_CONTENT) && (cursor != null))
		{
			int count = cursor.getCount();
			String[] photos = new String[count];
			String[] titles = new String[count];
			String[] texts = new String[count];
			for (int i = 0; cursor.moveToPosition(i); i++)
			{
				titles[i] = cursor.getString(1);
				texts[i] = cursor.getString(3);
				photos[i] = cursor.getString(5);
			}
			Intent intent = new Intent(this, getContentActivityClass());
			intent.putExtra("photo_urls", photos);
			intent.putExtra("photo_titles", titles);
			intent.putExtra("photo_texts", texts);
			intent.putExtra("index_position", position);
			addContentExtras(intent);
			startActivity(intent);
		}
	}

	protected final void handleItemLongClick(int position)
	{
		if ((cursor != null) && cursor.moveToPosition(position))
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, cursor.getString(1));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, cursor.getString(1) + " " + cursor.getString(2));
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		OptionsMenuHelper.refreshActionBar(getSupportActionBar(), actionBarStyle);
		AnalyticsHelper.trackActivity(this, getFeedTypeName());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LifecycleHelper.onStop();
		AnalyticsHelper.endActivity(this);
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.pause();
		LifecycleHelper.onPause(this);
		onFeedPaused();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LifecycleHelper.onResume(this);
		onFeedResumed();
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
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
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case 0:
			DialogHelper.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * The subclass inflates its own items first; the common ones follow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		OptionsMenuHelper.addMenuItems(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.refresh)
		{
			loadFeed();
			return true;
		}
		return OptionsMenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
}
