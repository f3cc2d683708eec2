/*
 * Shows a photo RSS feed as a square-cell grid, supplying the base activity's feed hooks: the feed
 * URL, the item layout, the content activity and the extras it receives. The grid's first global
 * layout measures the view, picks a column count and cell size, then attaches whatever adapter the
 * base class has produced. setFeedAdapter and the layout listener share adapter and layoutDone, so
 * the adapter reaches the grid only once both the adapter exists and layout has finished,
 * whichever happens last. One Volley ImageLoader is created lazily and set on PhotoFeedAdapter for
 * image fetching.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3907 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private GridView gridView = null;
	/**
	 * Becomes true only after the first global layout has sized the grid.
	 */
	private boolean layoutDone = false;
	private boolean loadOnStart = true;
	private boolean showHeader = false;
	private FeedAdapter adapter = null;
	private boolean useTextLayout = false;
	private int lastPosition = 0;
	private int lastCount = 0;
	private int columnCount = 0;
	private int cellSize = 0;
	/**
	 * Starting column count and divisor for the first cell-size estimate; the final count may
	 * differ.
	 */
	private final int columns = 4;
	private final boolean showImages = true;
	private final boolean showDownloads = true;
	private final boolean showWallpaper = true;
	private ImageLoader imageLoader = null;
	private RequestQueue requestQueue = null;

	@Override
	protected final ClickAction getClickAction()
	{
		return ClickAction.SHOW_RSS_CONTENT;
	}
	@Override
	protected final boolean shouldLoadOnStart()
	{
		return loadOnStart;
	}
	@Override
	protected final boolean shouldShowHeader()
	{
		return showHeader;
	}
	@Override
	protected final String getFeedUrl()
	{
		return this.getString(R.string.Flickr3907_rss_feed_url);
	}
	@Override
	protected final int getItemLayout()
	{
		return (useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry);
	}
	/**
	 * Returns null because the feed is shown in a grid, not a list.
	 */
	@Override
	protected final ListView getRefreshListView()
	{
		// the feed is shown in a grid, not a list
		return null;
	}
	@Override
	protected final void setFeedAdapter(FeedAdapter adapter)
	{
		this.adapter = adapter;
		// Before layout the adapter is only stored; onGlobalLayout attaches it with the measured
		// cell size. After layout it gets the measured cell size here.
		if ((gridView != null) && layoutDone)
		{
			this.adapter.setItemSize(cellSize, cellSize);
			gridView.setAdapter(this.adapter);
		}
	}
	@Override
	protected final FeedAdapter createFeedAdapter(Cursor cursor)
	{
		// The ImageLoader and its request queue are made once and reused by every adapter this
		// activity creates.
		if (imageLoader == null)
		{
			requestQueue = Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(requestQueue, BitmapCache.getInstance(this));
		}
		PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getItemLayout());
		// The loader is set on the PhotoFeedAdapter class, not on the new instance.
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}
	@Override
	protected void onDestroy()
	{
		// The request queue's dispatcher threads end with the activity that started them.
		if (requestQueue != null)
		{
			requestQueue.stop();
		}
		super.onDestroy();
	}
	@Override
	protected final String getFeedTypeName()
	{
		return "RSS Photo Feed";
	}
	@Override
	protected final void onFeedResumed()
	{
	}
	@Override
	protected final void onFeedPaused()
	{
	}
	@Override
	protected final Class<?> getContentActivityClass()
	{
		return RSSPhotoContentActivity.class;
	}
	@Override
	protected final void addContentExtras(Intent intent)
	{
		// extras passed on to the content activity
		if (intent != null)
		{
			// Enables wallpaper, download and text options in RSSPhotoContentActivity.
			intent.putExtra("PHOTO_WALLPAPER", true);
			intent.putExtra("PHOTO_DOWNLOAD", true);
			intent.putExtra("PHOTO_TEXT", true);
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		// The grid and its layout listener are set up before super.onCreate runs, so an adapter
		// the base class supplies meets an existing grid.
		setContentView(R.layout.photo_feed_grid);
		layoutDone = false;
		gridView = (GridView)findViewById(R.id.gridview);
		if (gridView != null)
		{
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(columns);
		    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @SuppressWarnings("deprecation")
				public void onGlobalLayout() {		        	
			        GridView grid = (GridView)findViewById(R.id.gridview);
			        if (grid != null)
			        {
				    	// Margin of 4dp rounded to pixels, doubled: at density 2 that is (int)8.5
				    	// = 8, times 2 = 16 px.
				    	int leftOver = (int) (4 * getResources().getDisplayMetrics().density + 0.5f)*2;
				    	int width = grid.getWidth() - leftOver;		        			    	
				    	int orientation = getResources().getConfiguration().orientation;
				    	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				    	{
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							// In landscape the cell is also capped by display height, e.g. width
							// 1904 and height 1080 give min(476, 266) = 266.
							cellSize = Math.min((width/columns), (display.getHeight() - leftOver)/columns);
				    	}
				    	else
				    	{
				    		// In portrait, e.g. grid 1080 px, margin 16: width 1064, cell 266.
				    		cellSize = width / columns;	
				    	}
				    	// 1064/266 = 4 columns; the count goes up only when the exact ratio
				    	// exceeds the truncated count by more than 0.5, e.g. landscape 1904/266 ≈
				    	// 7.16 keeps 7.
				    	columnCount = width /cellSize;
				    	if ((columnCount + 0.5) < ((double) width / cellSize))
				    	{
				    		columnCount++;
				    	}
				    	// Cells are then widened to fill the whole grid width, e.g. 1080/4 = 270
				    	// or 1920/7 = 274.
				    	cellSize = grid.getWidth() / columnCount;
						if (adapter != null)
						{
							adapter.setItemSize(cellSize, cellSize);
						}
			        	
				        // The listener removes itself, so sizing runs once per onCreate and not on
				        // later layouts.
				        grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        	grid.setNumColumns(columnCount);
			        	
			        	layoutDone = true;
						if (adapter != null)
						{
							grid.setAdapter(adapter);
						}
			        }
			    }
		    });
		}		
		
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		handleItemClick(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Always consumes the long press so it does not also trigger a normal click.
		handleItemLongClick(position);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}	

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
