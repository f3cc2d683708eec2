package com.mivorio.dev180329.app306957;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The one in-memory bitmap cache, keyed by asset path or URL: the galleries' thumbnails go through
 * loadBitmap, and Volley's ImageLoader uses it as its ImageCache for the photo feed.
 */
public final class BitmapCache implements ImageLoader.ImageCache {
	private static BitmapCache instance;
	private final LruCache<String, Bitmap> cache;
	private final Resources resources;

	private BitmapCache(final Context context) {
		resources = context.getResources();
		// An eighth of the app's memory class, counted in bytes.
		final int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(final String key, final Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized BitmapCache getInstance(final Context context) {
		if (instance == null) {
			instance = new BitmapCache(context.getApplicationContext());
		}
		return instance;
	}

	/** Returns the cached image, or starts the task that decodes and caches it and returns null. */
	public BitmapDrawable loadBitmap(final String path, final ImageLoadTask task) {
		final Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			return new BitmapDrawable(resources, bitmap);
		}
		task.executeOnExecutor(ImageLoadTask.THREAD_POOL_EXECUTOR);
		return null;
	}

	@Override
	public Bitmap getBitmap(final String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(final String url, final Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
