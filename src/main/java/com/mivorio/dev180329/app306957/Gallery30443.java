/*
 * Shows a grid of photo thumbnails read from the app's asset folder, sized to fit the screen, and
 * opens a detail screen for the photo that is tapped. A long press opens a context menu that can
 * set the photo as wallpaper or share it. The wallpaper path copies the asset into the public
 * pictures folder, finds or creates its MediaStore row and offers a "set as" chooser, falling back
 * to writing the asset straight through WallpaperManager. The wallpaperPending flag links that
 * write to an inner receiver, which shows a success toast when the system reports that the
 * wallpaper changed. Lifecycle, menu and dialog callbacks forward to helper classes for ads,
 * analytics, the action bar and a dialog.
 */
package com.mivorio.dev180329.app306957;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity behind the photo index; the grid, its adapter and the context menu actions all share
 * the fields below.
 */
public class Gallery30443 extends SherlockActivity {

    /**
     * Created only when the layout contains the grid view, so it stays null otherwise.
     */
    PhotoGridAdapter photoAdapter;
    /**
     * -1 means no style has been chosen yet; onCreate fills it from OptionsMenuHelper and onStart
     * passes it back when refreshing the bar.
     */
    int navIndex = -1;
    private int defaultIndex = -1;

    /**
     * Fixed when the activity is constructed; it controls both the wallpaper menu entry and the
     * wallpaper branch of onContextItemSelected.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperUnsupported(); 
    private boolean shareEnabled = true;
    /**
     * Set to true just before a wallpaper stream is written and cleared on IOException or by
     * WallpaperReceiver, so only changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregistering throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  
    /**
     * Side length in pixels of each square thumbnail, computed in onCreate and read by the adapter
     * each time it inflates a cell.
     */
    private int itemSize = 0;
    private int numColumns = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photo_index_gallery30443);
        AnalyticsHelper.startSession(this);
        
        // Registering here rather than in onResume keeps the receiver listening while the activity
        // is stopped, so a wallpaper change that finishes in the background still clears the
        // pending flag.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        
        if (navIndex == -1)
			navIndex = OptionsMenuHelper.getActionBarStyle(this);
		
		final ActionBar actionBar = getSupportActionBar();
		// The support action bar can be null for some themes, so styling is skipped in that case.
		if (actionBar != null){
			OptionsMenuHelper.configureActionBar(actionBar, false);
			OptionsMenuHelper.applyActionBarStyle(actionBar, navIndex);
		}

        // initialize list item clicker and context menu
        GridView gridview = (GridView) findViewById(R.id.gridview);
        if (gridview != null)
        {	
        	// Example on a 720x1280 screen: min(240, 426) = 240, 720 / 240 = 3.0 gives 3 columns,
        	// and the cell becomes 720 / 3 - 4 = 236. On 1280x720: 1280 / 240 = 5.33 rounds up to
        	// 6 columns, giving 213 - 4 = 209.
        	Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        	double numColumnsExact = (double) display.getWidth() / (double) itemSize;
        	numColumns = (int)numColumnsExact;
        	// Rounding the column count up makes the columns cover the full width, so cells shrink
        	// rather than leave a gap; the 4 pixels subtracted per cell leave room for spacing.
        	if (numColumnsExact > numColumns)
        		numColumns++;
        	
        	itemSize = display.getWidth() / numColumns - 4;
        	
        	
            // The adapter must be created after itemSize is final, because it reads that field
            // whenever it inflates a cell.
            photoAdapter = new PhotoGridAdapter(this);
            
            gridview.setNumColumns(numColumns);

            gridview.setAdapter(photoAdapter);
            
            // The menu is attached only when at least one action is enabled; otherwise a long
            // press does nothing.
            if (wallpaperEnabled || shareEnabled)
        		registerForContextMenu(gridview);

            // Gallery item Click Listener
            gridview.setOnItemClickListener(
            		new AdapterView.OnItemClickListener(){
            			@Override
            			public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
            				try{
            					// The detail activity is looked up by name at run time, and if the
            					// class is absent the tap is silently ignored.
            					Class<?> activityClass =
            							Class.forName("com.mivorio.dev180329.app306957.Gallery30443_Content");

								Intent intent = new Intent(Gallery30443.this, activityClass);
								// With CLEAR_TOP, an existing detail activity in the task receives
								// this intent, and the activities above it are removed;
								// index_position tells it which photo to show.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("index_position", position);
								startActivity(intent);
            				}
            				catch (final ClassNotFoundException e){ /* ignore */ }
            			}
            		});
            
        }

        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.contentLayout);
		// The container is handed to LifecycleHelper with AdPosition.NONE, and the startup helper
		// runs once the content view exists.
		LifecycleHelper.attach(this, bannerContainer, AdConfig.AdPosition.NONE, false);
		StartupHelper.init(this);
    }
    
    @Override
    public void onDestroy(){
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        // Registration in onCreate is unconditional, so unregistering here unconditionally matches
        // it.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart()
    {
    	super.onStart();

    	LifecycleHelper.onStart(this);
        
        OptionsMenuHelper.refreshActionBar(getSupportActionBar(), navIndex);

        AnalyticsHelper.trackActivity(this, "Photo Index");
    }

    @Override
    protected void onStop()
    {
    	super.onStop();

    	LifecycleHelper.onStop();
    	
    	AnalyticsHelper.endActivity(this);
    }
    
    @Override
    protected void onPause() {
    	// Both helper calls come before super.onPause, unlike onResume, where the helper runs
    	// after super.
    	LifecycleHelper.pause();
    	LifecycleHelper.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public void onBackPressed() {
    	LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The group id encodes the action (1 for wallpaper, 3 for share) and the item id carries
        // the grid position, so onContextItemSelected recovers both from the MenuItem alone.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        if (wallpaperEnabled)
        	menu.add(1, info.position, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
        	menu.add(3, info.position, 0, R.string.photo_context_menu_share);        	
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean ret;
	    // The item id is the grid position set in onCreateContextMenu; -1 is passed to the
	    // superclass instead.
	    int position = item.getItemId();
	    if (position != -1)
	    {
		    int groupId = item.getGroupId();
		    switch (groupId)
		    {
			    case 1: // set photo as wallpaper
		    		if (wallpaperEnabled)
		    		{
		                if (wallpaperEnabled)
		                {
				    		//-- <Gallery Specific> -------------
			    	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
			    	        {
				        		// On releases before Gingerbread the asset bytes go straight into
				        		// WallpaperManager; the success toast comes later from
				        		// WallpaperReceiver, not from this method.
				        		String strFile = getPhotoPath(position);
				        		if ((null == strFile) || (strFile != ""))
				        		{
					        		try 
					        		{
					        			// The flag is raised before setStream, so the change
					        			// broadcast that follows finds it set.
					        			wallpaperPending=true;
					        			InputStream inputStream = getResources().getAssets().open(strFile);
					        			WallpaperManager wpMgr = WallpaperManager.getInstance(this);
										wpMgr.setStream(inputStream);
										inputStream.close();
										
										AnalyticsHelper.trackEvent("Photo", "Set as wallpaper", strFile);
										AnalyticsHelper.trackEventInternal("Photo", "Set as wallpaper", null);
									}
					        		catch (final IOException e) 
									{
					        			wallpaperPending=false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
				        		}
			    	        }
			    	        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			    	        {
				        		if (wallpaperEnabled)
				        		{
					        		// From Gingerbread on, the asset is first copied to public
					        		// storage by getPhotoUri, so that a content uri can be handed
					        		// to other apps.
					        		String strFile = getPhotoPath(position);
					        		if ((null != strFile) && (strFile != ""))
					        		{
					    	            final Uri wallpaperUri = getPhotoUri(position, wallpaperEnabled);
	        	                		File file = new File(wallpaperUri.getPath());
	        	                		String absPath = file.getAbsolutePath();
	        	                		Uri newContentUri = null;
					    	        	
	        	                		ContentResolver content = getContentResolver();
	        	                		// Looks up an existing MediaStore row whose DATA column
	        	                		// equals the copy's absolute path; if one is found, its
	        	                		// _ID is appended to the external images uri.
	        	                		Cursor imageCursor = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {absPath}, null);
	        				          	if (imageCursor != null && imageCursor.moveToFirst()) 
	        				          	{
	        				          		int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
	        				          		newContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
	        				          	} 
	        				          	else 
	        				          	{
	        				          		// With no matching row, a row holding only the path is
	        				          		// inserted, and only if the copy actually exists on
	        				          		// disk.
	        				          		if (file.exists()) 
	        				          		{
	        				          			ContentValues values = new ContentValues();
	        				          			values.put(MediaStore.Images.Media.DATA, absPath);
	        					        		newContentUri = content.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        				          		}
	        				          	}
	        				          	// The cursor is closed whether or not a row matched.
	        				          	if (imageCursor != null)
	        				          	{
	        				          		imageCursor.close();
	        				          	}

	        				          	if (newContentUri != null)
	        				          	{
	        				          		// ATTACH_DATA is the "set picture as" action, so the
	        				          		// chooser can offer wallpaper, contact photo and
	        				          		// similar targets; the pending flag is not set on this
	        				          		// path, so no success toast follows a choice made
	        				          		// here.
	        				          		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	        				          		intent.setDataAndType(newContentUri, "image/*");
	        				          		intent.putExtra("mimeType", "image/*");
	        				          		Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	        				          		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        								
	        				          		// Analytics tracking
			        		    			AnalyticsHelper.trackEvent("Photo", "Set picture as", strFile);
			        		    			AnalyticsHelper.trackEventInternal("Photo", "Set picture as", null);
			        		    			
	        				          		try 
						            		{
	        				          			// If no activity can take the chooser, the code
	        				          			// falls back to writing the asset directly as
	        				          			// wallpaper, as on older releases.
	        				          			startActivity(chooser);
						            		}
	        				          		catch (android.content.ActivityNotFoundException ex) 
						            		{
	        				          			if ((null == strFile) || (strFile != ""))
	        				          			{
							        		    	try
							        		    	{
					        							wallpaperPending=true;
					        							InputStream inputStream = getResources().getAssets().open(strFile);
					        							WallpaperManager wpMgr = WallpaperManager.getInstance(this);
		        										wpMgr.setStream(inputStream);
		        										inputStream.close();
		        										
		        										AnalyticsHelper.trackEvent("Photo", "Set as wallpaper", strFile);
		        										AnalyticsHelper.trackEventInternal("Photo", "Set as wallpaper", null);
							        		    	}
							        		    	catch (final IOException e) 
												   {
							        		    		wallpaperPending=false;
							        		    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												   }
							        		    	catch (final NullPointerException e) 
													{
													}
	        				          			}
						            		}
	        				          	}
	
					        		}
			    	        	}
		        			}
			    		}
			    	//-- </Gallery Specific> ------------
		    		}
		    		break;
			    // onCreateContextMenu never adds group 2, so this case only exists to return true
			    // without acting.
			    case 2:
			    	break;
			    case 3: // Share photo
			    	if (shareEnabled)
		    		{
		                if (shareEnabled)
		                {
			        		// Sharing sends the asset through a content provider whose authority
			        		// is fixed in the uri below, so nothing is copied to external storage;
			        		// the MIME type is fixed to JPEG.
			        		Intent intent = new Intent(Intent.ACTION_SEND);
			        		intent.setType("image/jpeg");
	
	    	        		String strFile = getPhotoPath(position);
			    	        if ((null != strFile) && (strFile != ""))
			    	        {
	    	        			// use FileAssetProvider to serve up asset file as a streamable asset
			    	        	final Uri imageURI = Uri.parse("content://com.mivorio.dev180329.app306957.provider.FileAssetProvider/" + strFile);
	
		        				intent.putExtra(Intent.EXTRA_STREAM, imageURI);
	
		        				intent = Intent.createChooser(intent, getString(R.string.share_using));
		    	        		
				        		if (null != intent)
				        		{
				        			startActivity(intent);
				        		}
			    	        }
		                }
		    		}
		    		break;
	    		default:
	    			return super.onContextItemSelected(item);
		    }
		    // Groups 1 to 3 report the item as handled even when their guard or a file check
		    // skipped the action.
		    ret = true;
	    }
	    else
	    {
	    	ret = super.onContextItemSelected(item);
	    }
        return ret;
    }
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu){
		final MenuInflater inflater = getSupportMenuInflater();
		if (inflater != null){
			// Menu items come from OptionsMenuHelper; the superclass still gets a chance to add
			// its own.
			OptionsMenuHelper.addMenuItems(inflater, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item){
		// The helper is asked first; the superclass sees the item only if the helper returns
		// false.
		return OptionsMenuHelper.handleMenuItem(this, item) ||
				super.onOptionsItemSelected(item);
		}
    
    @Override
    protected Dialog onCreateDialog (int id){
    	switch(id){
			case 0:
				// Dialog id 0 is built by DialogHelper, and onPrepareDialog lets the helper
				// refresh it each time it is shown.
				return DialogHelper.createDialog(this);
				
			default:
				return super.onCreateDialog(id);
    	}
    }
    
    @Override
    protected void onPrepareDialog (int id, Dialog dialog){
    	super.onPrepareDialog(id, dialog);
    	switch(id){
    		case 0:
    			DialogHelper.prepareDialog(dialog);
    			break;
    	}
 	
    }
    
    //-- <Gallery Specific> ----------------------------------------------------------------------------------
    private String getPhotoPath(int position)
    {
    	// Maps a grid position to an asset path, for example entry p1.jpg gives
    	// Gallery30443/gallery_306957_180329_30443/p1.jpg, while an empty entry gives an empty
    	// string. Positions come from the thumbnail array, so this array must list photos in the
    	// same order and have at least as many entries, or the lookup throws.
    	String ret = "";
    	
    	Resources resources = getResources();
    	String[] photos = resources.getStringArray(R.array.Gallery30443_photo_files);
    	
    	String currPhoto = photos[position];
        if ("".equals(currPhoto))
        {
        	ret = "";
        }
        else			
		{
			ret = "Gallery30443/" + "gallery_306957_180329_30443" + "/" + currPhoto;
		}
    	return ret;
    }
    
	/**
	 * Copies the asset for a position to a new uniquely named file in the public pictures folder,
	 * asks for a media scan and returns a file uri; each call leaves another copy on disk.
	 */
	private Uri getPhotoUri(int position, boolean wallpaper)
	{
		Uri ret = null;
		
		String strFile = getPhotoPath(position);
		if ((null != strFile) && (strFile != ""))
		{
            Uri assetUri = Uri.parse(strFile);
            if (assetUri != null) 
            {
            	String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot (p1.jpg gives .jpg); the asset name is expected to
                // contain a dot, since lastIndexOf returning -1 makes substring throw.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String prefix = fileName;
                // For wallpaper, copies are named wallpaper.jpg, wallpaper1.jpg and so on,
                // whatever the asset was called.
                if (wallpaper)
                	prefix = "wallpaper";
                
                if (wallpaper)
                {
                	if ((fileName == null) || ("".equals(fileName)))
                	{
                		prefix = "wallpaper";
                		extension = ".jpg";	
                	}
                	else			
                	{
		                extension = fileName.substring(fileName.lastIndexOf("."));
		                prefix = "wallpaper";
                	}
                } 
                else 
                {
                    if ((fileName == null) || ("".equals(fileName)))
                	{
                		prefix = "image";
                		extension = ".jpg";	
                	}
                }

                File mediaDir = null;
                // A fixed folder name under Pictures groups all copies together.
                String dirName = "Austin Mahone Fan";

                // Froyo and later ask the platform for the public Pictures directory; older
                // releases build the same Pictures/folder path from the storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	            {
                	mediaDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + dirName);
	            }
                else
                {
                	mediaDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + android.os.Environment.DIRECTORY_PICTURES + File.separator + dirName);
                }

                // The folder is created on first use.
                if ((null != mediaDir) && (!mediaDir.exists()))
				{
					mediaDir.mkdirs();
				}
        		
        		String fileUriString = "";
				if (null != mediaDir)
				{
	        		String mediaDirPath = mediaDir.getAbsolutePath();
					if (null != mediaDirPath)
					{
	                	// The file name is chosen before copying, so an existing copy is never
	                	// overwritten.
	                	fileUriString = buildUniqueFileUri(mediaDirPath, prefix, extension);
					}
				}

            	if (null != fileUriString)
            	{
                    ret = Uri.parse(fileUriString);
                    if (ret != null) {
                        File file = new File(ret.getPath());
                        if (file != null) {
                            try {
                                // AssetManager.openFd works only for assets stored uncompressed in
                                // the package; a compressed asset throws here, which leads to the
                                // failure toast.
                                AssetFileDescriptor afd = getResources().getAssets().openFd(strFile);
                        		if (afd != null)
                        		{	
                        			copyAssetToFile(afd, file);
                        			//-- <Require a media scan operation>
                        			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret);
                        			// The scan asks the system to index the copy; the caller still
                        			// queries and inserts a MediaStore row itself rather than
                        			// waiting for this scan.
                        			sendBroadcast(scanIntent);
                        			//-- </Require a media scan operation>
                        		}
                            }
                            catch (final IOException e)
							{
                            	e.printStackTrace();
                            	// On failure the returned uri is still non-null, so callers rely
                            	// on their own file checks.
                            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
                            
                        }

                    }
            	}
            } 
		}
		
		return ret;
	}
	
    private static String buildUniqueFileUri(String directory, String prefix, String extension) 
	{
		String fileName = prefix + extension;
		File file = new File(directory, fileName);
		for (int i = 1; file.exists(); i++) {
			fileName = prefix + i + extension;
			file = new File(directory, fileName);
		}
		
		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Streams the asset into the file through an 8 KB buffer; errors are logged and rethrown, and
	 * the finally block closes both streams, which also flushes the buffered output to disk.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
	{
		BufferedInputStream is = null;
		BufferedOutputStream bos = null;
		try
		{
			final int BUFFER = 8192;
			byte data[] = new byte[BUFFER];
			int count;
			is = new BufferedInputStream(afd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file));
			while ((count = is.read(data)) != -1) 
			{
				bos.write(data, 0, count);
			}
		} 
		catch (final IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try 
			{
				if( is != null )
					is.close();
	
				if( bos != null )
					bos.close();
			} 
			catch (final IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			
		}
	}
    //-- </Gallery Specific> ---------------------------------------------------------------------------------
    
        
    public final class PhotoGridAdapter extends BaseAdapter
    {
    	//-- <Gallery Specific> ------------------------------------
        private BitmapCache imageCache = null;
    	/**
    	 * The thumbnail list; its length sets how many cells the grid shows.
    	 */
    	int arrayID = R.array.Gallery30443_photo_index_files;
    	/**
    	 * These field initializers call the outer activity's getResources, so the adapter can only
    	 * be created once the activity is running, as onCreate does.
    	 */
    	Resources resources = getResources();
    	String[] photos = resources.getStringArray(arrayID);
    	//-- </Gallery Specific> ----------------------------------

        private final LayoutInflater inflater;
        private Context context;

        public PhotoGridAdapter(Context c) 
        {
            context = c;
            inflater = LayoutInflater.from(context);
            // The bitmap cache is obtained through getInstance rather than created here.
            imageCache = BitmapCache.getInstance(context);
        }

        public final int getCount()
        {
            return photos.length;
        }

        public final Object getItem(int position)
        {
            // Nothing reads item objects; the click listener and the menu work from positions
            // alone.
            return null;
        }

        public final long getItemId(int position)
        {
            // The row id is simply the position.
            return position;
        }

        /**
         * Reuses recycled cells through the ThumbnailViewHolder kept in the view's tag, sizing new
         * cells to itemSize squared; a negative position returns null.
         */
        public final View getView(int position, View convertView, ViewGroup parent) 
        {
        	View ret = null;
        	if (position >= 0)
        	{
	            ThumbnailViewHolder viewHolder;
	            if (convertView == null) 
	            {
					if (inflater != null)
					{
		                convertView = inflater.inflate(R.layout.index_grid_entry, parent, false);
		                if (convertView != null)
		                {
			                viewHolder = new ThumbnailViewHolder();
			                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			                // Fixing the thumbnail size here gives every cell the square size
			                // computed in onCreate, whatever the image's own size.
			                viewHolder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
							convertView.setTag(viewHolder);
		                }
					}
					else
					{
						convertView = null;
					}
	            } 
	            
	            if (convertView != null)
	            {
	            	viewHolder = (ThumbnailViewHolder) convertView.getTag();
	            	if (viewHolder != null)
	            	{
		            	if (viewHolder.thumbnail != null)
		            	{
			            	String strThumbnail = "Gallery30443/" + "gallery_306957_180329_30443" + "/" + photos[position];
					        ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, strThumbnail);
					        // The path stays in the thumbnail's tag while the bitmap may be
					        // loading through the task handed to the cache, and is cleared once a
					        // cached bitmap is set right away.
					        viewHolder.thumbnail.setTag(strThumbnail);
					        BitmapDrawable image = imageCache.loadBitmap(strThumbnail, task);
					        if (null != image){ // try to set the bitmap immediately
					        	viewHolder.thumbnail.setImageDrawable(image);
					            viewHolder.thumbnail.setTag(null);
					        }
		            	}
	            	}
	            }
	            
	            ret = convertView;
	        }
        	return ret;
        }
    }

    /**
     * Holds the thumbnail view so recycled cells skip the findViewById lookup.
     */
    static final class ThumbnailViewHolder
    {
        ImageView thumbnail = null;
    }
    
	/**
	 * Any wallpaper change reported while the flag is set counts as success, including one made by
	 * another app in the meantime.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver 
	{
	    @Override
		public final void onReceive(final Context context, final Intent intent) 
	    {
	    	if (wallpaperPending)
	    	{	
		        // Clearing the flag after the toast means later changes stay silent until the next
		        // request from this screen.
		        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        wallpaperPending=false;
	    	}
	    }
	}
}
