/*
 * Serves the app's bundled asset files through content URIs, reading the URI path without its
 * leading slash as the asset name. query returns one row with display name, optional size, MIME
 * type and data for that name, and openAssetFile and openTypedAssetFile return an
 * AssetFileDescriptor opened from the AssetManager captured in onCreate. Insert, update and delete
 * change nothing, and every type reported is image/jpeg.
 */
package com.mivorio.dev180329.app306957;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; every read method depends on it.
     */
    private AssetManager assets;
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		// Every URI is reported as a JPEG image, whatever the asset.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String fileName = uri.getPath().substring(1);
		long fileSize = 0;
		
		if (fileName != null)
		{
			try
			{
				// openFd only works for assets stored uncompressed; any IOException leaves
				// fileSize at 0.
				AssetFileDescriptor afd = assets.openFd(fileName);
				if (afd != null)
				{
					fileSize = afd.getLength();
					afd.close();	
				}
			}
			catch (IOException e)
			{				
			}
		}
		
		String proj[];
		
		// A size of 0, whether unknown or real, drops the SIZE column, so the cursor then has
		// three columns instead of four.
		if (fileSize == 0)
		{
			proj = new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		}
		else
		{
			proj = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		}
		MatrixCursor result = new MatrixCursor(proj);
		
		if (fileSize == 0)
		{
			// Display name and data are both the last path segment, e.g. a.jpg.
			result.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg",  uri.getLastPathSegment()});
		}
		else
		{
			result.addRow(new Object[] {uri.getLastPathSegment(), fileSize, "image/jpeg",  uri.getLastPathSegment()});
		}

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
      String filename = uri.getPath().substring(1);
      AssetFileDescriptor result = null;

      if (filename != null)
      {
        // A failure to open the asset is reported as FileNotFoundException with a localized
        // message naming the URI.
        try { result = assets.openFd(filename); }
        catch (IOException e) { throw new FileNotFoundException(getErrorMessage(uri)); }
      }
      else
      {
        throw new FileNotFoundException(getErrorMessage(uri));
      }
      return result;
    }
    
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException
    {
      // Same lookup as openAssetFile; the MIME filter and options are not consulted.
      String filename = uri.getPath().substring(1);
      AssetFileDescriptor result = null;
      
      if (filename != null)
      {
        try { result = assets.openFd(filename); }
        catch (IOException e) { throw new FileNotFoundException(getErrorMessage(uri)); }
      }
      else
      {
        throw new FileNotFoundException(getErrorMessage(uri));
      }
      return result;
    }
    
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
    {
      return null;
    }
    
    private static String getErrorMessage(Uri uri)
    {
      // Builds the message from the unable_to_open_file string resource with the URI as its
      // argument.
      return MivorioAcraApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
