/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open one, share it, or
 * set it as the wallpaper. onCreate sizes the grid from the display, then builds a GalleryAdapter
 * that reads the galleryItemSize and numGridColumns fields. A tap starts Gallery30437_Content with
 * the tapped position. A long press opens a context menu; onContextItemSelected maps the position
 * to an asset path with getPhotoPath. For wallpapers it copies the asset to external storage
 * through getImageUri, uniqueFileUri and copyAsset before handing it to the system. The
 * wallpaperPending flag is shared with a broadcast receiver, so a success toast appears only for
 * wallpaper changes this screen started.
 */
package com.mivorio.dev180329.app306957;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class Gallery30437 extends SherlockActivity {

    /**
     * Action bar style; -1 means it has not been read yet, so onCreate fetches it once and onStart
     * reuses the stored value.
     */
    int menuStyle = -1;

    private int selectedIndex = -1;

    /**
     * Decides whether the wallpaper context-menu entry is added and whether its selection is acted
     * on.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperUnsupported();
    private boolean shareEnabled = true;

    /**
     * Set just before this activity writes a wallpaper and cleared on failure or when the change
     * broadcast arrives, so changes made elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends this broadcast for every wallpaper change, so the pending flag
            // filters out changes this activity did not ask for.
            if (wallpaperPending) {
                // Notify the user that the wallpaper has been properly set
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_index_gallery30437);

        AnalyticsHelper.startSession(this);

        // Monitor for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(wallpaperReceiver, filter);

        if (menuStyle == -1) {
            menuStyle = OptionsMenuHelper.getActionBarStyle(this);
        }
  
        // Configure the Actionbarsherlock Action Bar if available.
        ActionBar actionBar = getSupportActionBar();
        // The support action bar can be absent, so styling is skipped rather than risking a null
        // dereference.
        if (actionBar != null) {
        	OptionsMenuHelper.configureActionBar(actionBar, false);
            OptionsMenuHelper.applyActionBarStyle(actionBar, menuStyle);            
        }

        GridView gridView = (GridView) findViewById(R.id.gridview);
        if (gridView != null)
        {
        	WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Picks a cell size that fits three cells along the shorter screen side. Example: a
            // 1920x1080 display gives min(640, 360) = 360.
            galleryItemSize = Math.min(display.getWidth()/3, display.getHeight()/3); // Size in terms of 3 columns
            numGridColumns = (int)((double)display.getWidth()/galleryItemSize);
            // If the width is not an exact multiple of the cell size, one more column is added.
            // Example: 1920/360 = 5.33, so 5 columns become 6; at 720x1280, 720/240 = 3.0 exactly
            // and stays 3.
            boolean addExtraColumn = (int)((double)display.getWidth()/galleryItemSize) < (double)display.getWidth()/galleryItemSize;
            if (addExtraColumn) numGridColumns++;

            // Recomputes the cell size so that the columns fill the width, less 4 pixels per cell.
            // Example: 1920/6 - 4 = 316, and 720/3 - 4 = 236.
            galleryItemSize = display.getWidth()/numGridColumns-4;
        
            // Must follow the size computation, because getView sizes each thumbnail from
            // galleryItemSize.
            gridAdapter = new GalleryAdapter(this);
            
            gridView.setNumColumns(numGridColumns);
            gridView.setAdapter(gridAdapter);
            
            // Install context menu if required
            if (wallpaperEnabled || shareEnabled) {
                // Long presses produce a context menu only when at least one of its entries can
                // appear.
                registerForContextMenu(gridView);
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try
                    {
                        // The detail activity is looked up by name at run time; if the class is
                        // missing, the catch below swallows the error and the tap does nothing.
                        Class activityClass = Class.forName("com.mivorio.dev180329.app306957.Gallery30437_Content");

                        Intent openNewActivity = new Intent(Gallery30437.this, activityClass);
                        // CLEAR_TOP reuses an existing detail activity in the task instead of
                        // stacking a new one on every tap.
                        openNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		
                        // Pass in the index_position as an intent
                        openNewActivity.putExtra("index_position", position);
                        startActivity(openNewActivity);                                
                    }
                    catch (ClassNotFoundException e)
                    {
                    }
                }
            });

        }

	    LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
	    LifecycleHelper.attach(this, layout, AdConfig.AdPosition.NONE, false);

    	StartupHelper.init(this);
    }

    @Override
    public void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart() 
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        // Update the options menu style in case it has changed since the last activity.
        ActionBar actionBar = getSupportActionBar();
        // Runs on every start so a style changed on another screen is applied when returning here.
        OptionsMenuHelper.refreshActionBar(actionBar, menuStyle);

        // Google Analytics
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
    protected void onPause() 
    {
        // The helper hooks run before super.onPause, the reverse of onResume, where super runs
        // first.
        LifecycleHelper.pause();
      	LifecycleHelper.onPause(this);
      	super.onPause();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();

        LifecycleHelper.onResume(this);
    }

    @Override
    public void onBackPressed() 
    {
        LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Casting to AdapterContextMenuInfo works because the menu is registered only on the
        // GridView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (wallpaperEnabled) {
            // The item id carries the grid position and the group id carries the action;
            // onContextItemSelected decodes both.
            menu.add(1 /* group 1 */, info.position /* id */, 0 /* order */, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3 /* group 3 */, info.position /* id */, 0 /* order */, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String pictureName;
        // The id is the grid position stored when the menu was built; -1 is left to the
        // superclass.
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: // Wallpaper option on the context menu
                if (!wallpaperEnabled) break;
                if (wallpaperEnabled) {

                    // On Gingerbread and later the photo goes through the system "set as" chooser;
                    // older versions take the direct WallpaperManager path further down.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    {
                        if (wallpaperEnabled) {
                            // An empty path means the list has no file at this position, and the
                            // whole branch is skipped.
                            String path = getPhotoPath(index);
                            if (path != "")
                            {
                                Uri imageUri = getImageUri(index, wallpaperEnabled);
                                File imageFile = new File(imageUri.getPath());
                                String imagePath = imageFile.getAbsolutePath();
                                ContentResolver cr = getContentResolver();
                                Uri imageFileUri = null;

                                // Looks up the copied file in the MediaStore by its absolute path,
                                // since the receiving app needs a content URI rather than a file
                                // path.
                                Cursor cursor = cr
                                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                new String[]{MediaStore.Images.ImageColumns._ID},
                                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                                new String[]{imagePath}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int id = cursor.getInt(cursor
                                            .getColumnIndex(MediaStore.MediaColumns._ID));
                                    imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                                } else if (imageFile.exists()) {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                                    imageFileUri = cr.insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }

                                if (imageFileUri != null) {

                                    // ATTACH_DATA with an image type asks the system for apps that
                                    // can use the picture, such as wallpaper or contact photo
                                    // pickers.
                                    Intent sharingIntent = new Intent(
                                            Intent.ACTION_ATTACH_DATA);
                                    sharingIntent.setDataAndType(imageFileUri, "image/*");
                                    sharingIntent.putExtra("mimeType", "image/*");

                                    String chooserTitle = getString(R.string.set_as_chooser_title);
                                    Intent chooser = Intent.createChooser(sharingIntent, chooserTitle);
                                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    AnalyticsHelper.trackEvent("Photo", "Set picture as", path);
                                    AnalyticsHelper.trackEventInternal("Photo", "Set picture as", null);

                                    // If no app handles ATTACH_DATA, the asset is streamed
                                    // straight to the WallpaperManager instead.
                                    try {
                                        startActivity(chooser);
                                    } catch (ActivityNotFoundException aex) {
                                        // Resort to WallpaperManager.setStream(); the WALLPAPER_CHANGED
                                        // broadcast receiver notifies the user once the wallpaper is set.
                                        if (path != "") {
                                            try {
                                                try {
                                                    // Set before setStream, because the change broadcast
                                                    // can arrive as soon as the wallpaper is written.
                                                    wallpaperPending = true;
                                                    InputStream ims = getResources().getAssets().open(path);
                                                    WallpaperManager.getInstance(Gallery30437.this).setStream(ims);
                                                    ims.close();

                                                    AnalyticsHelper.trackEvent("Photo", "Set as wallpaper", path);
                                                    AnalyticsHelper.trackEventInternal("Photo", "Set as wallpaper", null);
                                                } catch (IOException e) {
                                                    wallpaperPending = false;
                                                    Toast.makeText(Gallery30437.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (NullPointerException npe) {
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // Set the wallpaper directly; the WALLPAPER_CHANGED broadcast receiver
                    // notifies the user once the call was successful.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                    {
                        // The pre-Gingerbread path streams the asset directly, with no copy and no
                        // MediaStore entry.
                        pictureName = getPhotoPath(index);
                        if (pictureName != "") {
                            try {
                                wallpaperPending = true;
                                InputStream ims = getResources().getAssets().open(pictureName);
                                WallpaperManager.getInstance(this).setStream(ims);
                                ims.close();

                                AnalyticsHelper.trackEvent("Photo", "Set as wallpaper", pictureName);
                                AnalyticsHelper.trackEventInternal("Photo", "Set as wallpaper", null);
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    break;
                }

                break;
            // No menu item is added with group 2, so this case is never reached from this menu.
            case 2: // Save option on the context menu
                break;
            case 3: // Share option on the context menu
                if (!shareEnabled) break;
                if (shareEnabled) {
                    Uri imageUri;
                    Intent intent = null;
                    Intent sharingIntent;
                    // The type is always image/jpeg, whatever the asset's own extension is.
                    sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpeg");

                    String path = getPhotoPath(index);

                    if (path != "") {
                        // Points at the app's own content provider, with the asset path appended,
                        // so the receiving app can read the asset without a copy in external
                        // storage.
                        String sharedUri = "content://com.mivorio.dev180329.app306957.provider.FileAssetProvider/" + path; 

                        imageUri = Uri.parse(sharedUri);

                        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        intent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    
    // Creates the menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Enable Actionbarsherlock Action Bar.
        MenuInflater inflater = getSupportMenuInflater();
        if (inflater != null) {
            OptionsMenuHelper.addMenuItems(inflater, menu);
        }
            
        return super.onCreateOptionsMenu(menu);
    }
    
    
    // Handles item selections
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
    	// Let the OptionsMenuHelper handle the selection if it belongs to the Menu
    	if(!OptionsMenuHelper.handleMenuItem(this, item))
    	{
    		return super.onOptionsItemSelected(item);
    	}
    	else
    	{
    		return true;
    	}
    }

    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
        case 0:
            DialogHelper.prepareDialog(dialog);
            break;
        }
    }

    // Returns the asset path to the photo at the index
    private String getPhotoPath(int index)
    {
        // Uses the full-size photo list, which must stay aligned by position with the thumbnail
        // list used by GalleryAdapter.
        String []texts = getResources().getStringArray(R.array.Gallery30437_photo_files);
        // Turns an array entry into an asset path under the gallery folder. An empty entry returns
        // an empty path, which every caller checks before using it.
        return !"".equals(texts[index]) ? "Gallery30437/gallery_306957_180329_30437/" + texts[index] : "";
    }

    // Returns the URI to the photo or wallpaper at the index
    private Uri getImageUri(int index, boolean wallpaperImage)
    {
    	File imageFile = null;
        Uri imageUri = null;
        
    	String assetPath = getPhotoPath(index);

        if (assetPath != "")
        {
            Uri fileAssetUri = Uri.parse(assetPath);

            if(fileAssetUri != null) {
            	
                // Get a filename from the assetPath - Used to get the file extension.
                String filename = fileAssetUri.getLastPathSegment();
                // Takes the extension, dot included, from the last path segment. Example: a
                // segment of beach.png gives .png.
                String fileExt = filename.substring(filename.lastIndexOf("."));
                
                // Wallpaper copies are renamed to wallpaper plus the original extension; other
                // copies keep their own name.
                if(wallpaperImage) {
                	// Set filename as 'wallpaper<ext>'
                    if(filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                    	fileExt = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                	// Set filename as 'image<ext>'
                	if(filename == null || "".equals(filename)) {
                    	filename = "image";
                    	fileExt = ".jpg";
                    }
                }
                
                // Get the external file directory
                File externalWriteDir;
                // Environment.getExternalStoragePublicDirectory exists only from Froyo on; older
                // versions build the same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    externalWriteDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + "Austin Mahone Fan");
                }
                else
                {
                    externalWriteDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Austin Mahone Fan");
                }
                // mkdirs also creates missing parent folders.
                if (!externalWriteDir.exists())
                {
                    externalWriteDir.mkdirs();
                }
                
                // Generate a unique URI to a filesystem file based on the directory+filename
                String fileDirUri = externalWriteDir.getAbsolutePath();
                String uniqueFileUri = null;
                if (fileDirUri != null) {
                    // Chooses a file name that does not overwrite an earlier copy.
                    uniqueFileUri = uniqueFileUri(fileDirUri, filename, fileExt);
                } 

                // Create the output file
                if (uniqueFileUri != null) {
                    imageUri = Uri.parse(uniqueFileUri);
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }
                }

                // The asset is copied byte for byte, and the media scanner is then asked to index
                // the new file. On IOException a failure toast is shown.
                if (imageFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAsset(afd, imageFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));   
                    } catch (IOException e) {
                    	e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returns the file URI whenever one was built, whether or not the copy succeeded.
                return imageUri;
            }
        }
        return null;
    }
    
    private static String uniqueFileUri(final String dirPath, final String name, final String ext) {
        String baseFileName = name + ext;
        File testFile = new File(dirPath, baseFileName);
        int count = 0;
        while (testFile.exists()) {
            count++;
            baseFileName = name + count + ext;
            testFile = new File(dirPath, baseFileName);
        }
        return "file://" + dirPath + File.separator + baseFileName;
    }

    private static void copyAsset(final AssetFileDescriptor afd, final File outFile)
            throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            final int bufSize = 8192;
            final byte[] buf = new byte[bufSize];
            bufferedInputStream = new BufferedInputStream(afd.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;
            while ((len = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
        	e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally, so the output file is released even when the
            // copy fails; close errors are rethrown to the caller.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Set in onCreate and read by GalleryAdapter for each thumbnail's layout size.
     */
    private int galleryItemSize = 0;
    private int numGridColumns = 0;
    
    // View holder pattern
    static final class ViewHolder
    {
        // UI items
        ImageView thumbnail = null;                                 // The thumbnail image
    }
    
    // GridView adapter
    public final class GalleryAdapter extends BaseAdapter 
    {
	    private final LayoutInflater inflater;  // Used to inflate GridView elements
        private BitmapCache imageCache = null;
	    /**
	     * Thumbnails come from a different array than getPhotoPath uses. The two arrays must have
	     * the same length and order, since a tap passes only the position.
	     */
	    int photoIndexArray = R.array.Gallery30437_photo_index_files;
	    Resources resources = getResources();
        /**
         * Read once when the adapter is built, so getCount stays fixed for the adapter's lifetime.
         */
        String[] photoNames = resources.getStringArray(photoIndexArray);
	    private Context context;

	    public GalleryAdapter(Context context) 
	    {
            super();
            this.context = context;
	        inflater = LayoutInflater.from(context);
	        imageCache = BitmapCache.getInstance(context);
	    }
	
	    // Return the number of elements
	    @Override
	    public final int getCount() {
	        return photoNames.length;
	    }
	
	    // No item objects are provided
	    @Override
	    public final Object getItem(int i) {
	        return null;
	    }
	
	    @Override
	    public final long getItemId(int i) {
	        // The position doubles as the item id.
	        return i;
	    }
	
	    // The position starts at 0 and ends at getCount() - 1
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
	
	        // Invalid position
	        if (position < 0) {
	            // A position past the end is not checked here; getView expects one below getCount.
	            return null;
	        }
	
	        // There is no convertView
	        if (convertView == null) {
	            // Inflate a new GridView element
	            if (inflater != null) {
	                convertView = inflater.inflate(R.layout.index_grid_entry, parent, false);
	            } else {
	                convertView = null;
	            }
	
	            // Check if an element was inflated
	            if (convertView != null) {
	                // Now flesh up the View Holder
	                ViewHolder vh = new ViewHolder();

                    vh.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
                    // Every new cell gets a square thumbnail of the size computed in onCreate.
                    vh.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(galleryItemSize, galleryItemSize));

	                // Set the tag to the View Holder (it stores data used to fill out the View)
	                convertView.setTag(vh);
	            }
	        }
	
	        // Check if there is a view to populate
	        if (convertView != null) {
                // Get the View Holder
                ViewHolder vh = (ViewHolder) convertView.getTag();

                if ((vh != null) && (vh.thumbnail != null))
                {
                    // Thumbnails are read from the same asset folder as the full photos.
                    String imageUrl = "Gallery30437/gallery_306957_180329_30437/" + photoNames[position];

                    // Create an image load task
                    ImageLoadTask imageLoadTask = new ImageLoadTask(vh.thumbnail, imageUrl);
                    
                    // Set the tag to the image path
                    vh.thumbnail.setTag(imageUrl);

                    // Attempt to load the image from the cache. If it succeeds, set the image view.
                    BitmapDrawable returnedBitmap = imageCache.loadBitmap(imageUrl, imageLoadTask);
                    // On a cache hit the image is set at once and the tag is cleared; on a miss
                    // the view keeps its tag and the load task is left to fill it.
                    if (returnedBitmap != null)
                    {
                        // Set the image and clear the tag (it has been done)
                        vh.thumbnail.setImageDrawable(returnedBitmap);
                        vh.thumbnail.setTag(null);
                    }
                }
	        }
	        return convertView;
	    }
	}
    
    /**
     * Assigned in onCreate only when the grid view exists.
     */
    GalleryAdapter gridAdapter;
}
