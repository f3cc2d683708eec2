/*
 * Shows a feed's photos in a ViewPager, starting at the tapped item (index_position). The extras
 * the feed activity adds switch on the menu items that set the photo as wallpaper
 * (PHOTO_WALLPAPER) or save it under Pictures/ and have it scanned (PHOTO_DOWNLOAD), and the
 * caption with the item's title and text (PHOTO_TEXT).
 */
package com.mivorio.dev180329.app306957;

import android.app.WallpaperManager;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RSSPhotoContentActivity extends SherlockActivity
{
	/**
	 * URL of each feed item's photo, indexed by pager position; titles and texts hold the same
	 * items at the same indexes, and showCaption reads all three arrays with one position.
	 */
	private String[] photos;
	private String[] titles;
	private String[] texts;
	private ViewPager pager;
	private TextView caption;
	/**
	 * Shares requestQueue; Volley requests of the pages run on this queue, which onDestroy stops.
	 */
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_photo_content);

		Intent intent = getIntent();
		photos = intent.getStringArrayExtra("photo_urls");
		titles = intent.getStringArrayExtra("photo_titles");
		texts = intent.getStringArrayExtra("photo_texts");
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, BitmapCache.getInstance(this));

		caption = (TextView)findViewById(R.id.caption);
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showCaption(position);
			}
		});
		// setCurrentItem does not report a page change when the position is already current, as
		// with 0, so the first caption is set directly here rather than through the listener.
		int position = intent.getIntExtra("index_position", 0);
		pager.setCurrentItem(position);
		showCaption(position);
	}

	private void showCaption(int position)
	{
		// Without the PHOTO_TEXT extra the caption is left as the layout sets it and never filled
		// in.
		if (getIntent().getBooleanExtra("PHOTO_TEXT", false))
		{
			// The title is HTML-encoded so its characters show literally, while the description is
			// parsed as HTML; a title "A & B" shows as "A & B" in bold above the text.
			caption.setVisibility(View.VISIBLE);
			// The description's img tags are left out: the photo is shown above it.
			caption.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(titles[position]) + "</b><br/>" + texts[position].replaceAll("<img[^>]*>", "")));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.rss_photo_content_menu, menu);
		// Both items are inflated, then hidden unless the feed activity put the matching extra; a
		// missing extra counts as false.
		menu.findItem(R.id.photo_wallpaper).setVisible(getIntent().getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.photo_download).setVisible(getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.photo_wallpaper)
		{
			savePhoto(true);
			return true;
		}
		if (item.getItemId() == R.id.photo_download)
		{
			savePhoto(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		// Stops pending image requests so none are delivered once the activity is gone.
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Fetches the current photo in the background, then sets it as wallpaper or saves it under
	 * Pictures/<app name>/ and has the media scanner add it; a toast tells the outcome.
	 */
	private void savePhoto(final boolean wallpaper)
	{
		// The URL is read on the main thread before the task starts, so a swipe during the
		// download does not change which photo is used.
		final String url = photos[pager.getCurrentItem()];
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				try
				{
					// The whole photo is buffered in memory because it feeds either the wallpaper
					// stream or the file.
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					InputStream in = new URL(url).openStream();
					try
					{
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the stream, which stops the loop.
						for (int n; (n = in.read(buffer)) > 0; )
						{
							data.write(buffer, 0, n);
						}
					}
					finally
					{
						in.close();
					}
					if (wallpaper)
					{
						WallpaperManager.getInstance(RSSPhotoContentActivity.this).setStream(new ByteArrayInputStream(data.toByteArray()));
						return getString(R.string.wallpaper_set_successfully);
					}
					// Files go to the public Pictures directory in a folder named after the app;
					// mkdirs is called on every save and does nothing when the folder exists.
					File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
					dir.mkdirs();
					// The file takes the URL's last path segment as its name, so ".../img/cat.jpg"
					// becomes cat.jpg.
					File file = new File(dir, Uri.parse(url).getLastPathSegment());
					FileOutputStream out = new FileOutputStream(file);
					try
					{
						data.writeTo(out);
					}
					finally
					{
						out.close();
					}
					// The scan adds the file to the media store so other apps can list it.
					MediaScannerConnection.scanFile(RSSPhotoContentActivity.this, new String[] {file.getAbsolutePath()}, null, null);
					return getString(R.string.feed_photo_saved, file.getAbsolutePath());
				}
				catch (IOException e)
				{
					// An I/O failure in either mode gives that mode's failure message, which
					// onPostExecute shows.
					return getString(wallpaper ? R.string.failed_to_set_wallpaper : R.string.feed_photo_save_failed);
				}
			}

			@Override
			protected void onPostExecute(String message)
			{
				Toast.makeText(RSSPhotoContentActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	private final class PhotoPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return photos.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page gets a fresh image view that loads through the shared imageLoader; the
			// view itself is the page key, which isViewFromObject compares by identity.
			NetworkImageView view = new NetworkImageView(RSSPhotoContentActivity.this);
			view.setImageUrl(photos[position], imageLoader);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
